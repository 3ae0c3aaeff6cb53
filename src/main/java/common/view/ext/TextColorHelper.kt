package common.view.ext

import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Text colour helper of InputDialog2, which passes colour *resource ids* (R.color.…).
 */
object TextColorHelper {
    @JvmStatic
    fun setTextColor(textView: TextView, colorRes: Int) {
        // colorRes must be a colour resource id; one that names no colour throws
        // Resources.NotFoundException.
        textView.setTextColor(ContextCompat.getColor(textView.context, colorRes))
    }
}
