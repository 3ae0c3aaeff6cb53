package com.rs.account.ben.util

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * Builds styled text for a TextView: each append starts a segment, the setters that follow style
 * that segment, and create() puts the result into the view.
 */
class SpanUtils private constructor(private val view: TextView) {

    private val builder = SpannableStringBuilder()
    private var start = 0
    private var hasClick = false

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    /** Appends the drawable as an inline image. */
    fun appendImage(@DrawableRes resId: Int): SpanUtils {
        start = builder.length
        builder.append("\u00a0")
        span(ImageSpan(view.context, resId))
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): SpanUtils = span(ForegroundColorSpan(color))

    /** Makes the segment clickable (the view gets link movement on create()). */
    fun setClickSpan(clickSpan: ClickableSpan): SpanUtils {
        hasClick = true
        return span(clickSpan)
    }

    /** Text size of the segment: [size] in sp if [isSp], else in px. */
    fun setFontSize(size: Int, isSp: Boolean): SpanUtils {
        val px = if (isSp) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size.toFloat(), view.resources.displayMetrics).toInt()
        } else size
        return span(AbsoluteSizeSpan(px))
    }

    /** Sets the built text on the view and returns it. */
    fun create(): SpannableStringBuilder {
        if (hasClick) {
            view.movementMethod = LinkMovementMethod.getInstance()
            view.highlightColor = Color.TRANSPARENT
        }
        view.text = builder
        return builder
    }

    private fun span(what: Any): SpanUtils {
        builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView): SpanUtils = SpanUtils(textView)
    }
}
