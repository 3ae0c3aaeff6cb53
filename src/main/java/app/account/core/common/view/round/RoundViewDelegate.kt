package app.account.core.common.view.round

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider

/** Rounds the corners of the view it serves by clipping it to a rounded outline of [radius] pixels. */
class RoundViewDelegate(private val view: View, context: Context, attrs: AttributeSet?) {

    val isCircle: Boolean = false
    val isFixedSize: Boolean = false

    var radius: Int = 0
        set(value) {
            field = value
            // Rebuilding on every set makes the clip follow the new value; a radius of 0 or less
            // turns clipping off.
            reset()
        }

    fun reset() {
        view.clipToOutline = radius > 0
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                outline.setRoundRect(0, 0, v.width, v.height, radius.toFloat())
            }
        }
    }
}
