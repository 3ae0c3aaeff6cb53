package helpers.common.common

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

/** Sets a text colour given as a colour value (not a resource id), e.g. `resources.getColor(id)`. */
object TextColorHelper {
    @JvmStatic
    fun setTextColor(textView: TextView, color: Int) {
        // The value is used as ARGB as it stands; an R.color id passed here is not looked up.
        textView.setTextColor(color)
    }
}

/** Sets a view's background drawable. */
object ViewBackgroundHelper {
    @JvmStatic
    fun setBackground(view: View, drawable: Drawable?) {
        // Null clears the background.
        view.background = drawable
    }
}
