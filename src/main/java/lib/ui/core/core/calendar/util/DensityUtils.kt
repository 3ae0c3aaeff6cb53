package lib.ui.core.core.calendar.util

import android.content.Context
import android.util.TypedValue

/** dp and sp sizes in pixels for the context's display. */
object DensityUtils {
    /**
     * Truncated, not rounded: 3 dp at density 2.625 is 7.875 px, so 7.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    /**
     * Unlike dpToPx, this also follows the user's font scale.
     */
    @JvmStatic
    fun spToPx(context: Context, sp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics).toInt()
}
