package common.widget.ext

import android.widget.TextView
import androidx.annotation.ColorInt

/**
 * Text colour helper of BudgetAdapter, which passes colour values (Color.parseColor(…)).
 */
object TextColorHelper {
    @JvmStatic
    fun setTextColor(textView: TextView, @ColorInt color: Int) {
        textView.setTextColor(color)
    }
}
