/*
 * Shows a confirmation dialog with the given hint text. Tapping the sure button calls the optional
 * listener and then dismisses, while the close icon only dismisses.
 */
package app.dialog

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.rs.account.ben.R

class SureDialog(activity: Activity, var hint: String) : BaseDialog(activity) {

    var listener: SureListener? = null

    interface SureListener {
        fun sure()
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_hint).setText(hint)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // With no listener set, the sure button still dismisses the dialog.
            if (listener != null) {
                listener!!.sure()
            }
            dismiss()
        }
        // Closing by the icon never calls the listener.
        findViewById<ImageView>(R.id.iv_clo).setOnClickListener { dismiss() }
    }

    override fun getWidth(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_sure
    }

    override fun getEmptyResult(): Void? {
        return null
    }

    override fun getEmptyValue(): Void? {
        return null
    }

}
