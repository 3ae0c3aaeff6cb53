// Stand-in for Anko (org.jetbrains.anko): only the members this app calls. startActivity<T>(pairs) on a Context,
// and the view properties textColor, textColorResource, backgroundResource, backgroundColorResource and
// LinearLayout.gravity. The *Resource properties and backgroundResource are write-only, as in Anko: reading them
// throws, since a view does not remember which resource it was given.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.io.Serializable

/** Starts activity T with the pairs as intent extras (a new task when the context is not an activity). */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(intentWithExtras(this, T::class.java, params))
}

@PublishedApi
internal fun intentWithExtras(context: Context, target: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, target)
    // Anko's own startActivity does not add this flag.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    for ((key, value) in params) {
        // Arrays and primitive arrays are rejected with IllegalArgumentException here; Anko
        // accepts them and throws AnkoException for other types.
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
        }
    }
    return intent
}

private fun noGetter(name: String): Nothing = throw UnsupportedOperationException("'$name' can only be set")

var TextView.textColor: Int
    get() = currentTextColor
    set(color) = setTextColor(color)

var TextView.textColorResource: Int
    get() = noGetter("textColorResource")
    set(colorRes) = setTextColor(context.getColor(colorRes))

var View.backgroundResource: Int
    get() = noGetter("backgroundResource")
    set(drawableRes) = setBackgroundResource(drawableRes)

var View.backgroundColorResource: Int
    get() = noGetter("backgroundColorResource")
    set(colorRes) = setBackgroundColor(context.getColor(colorRes))

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
var LinearLayout.gravity: Int
    get() = getGravity()
    set(value) = setGravity(value)
