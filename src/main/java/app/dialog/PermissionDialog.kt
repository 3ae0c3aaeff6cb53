/*
 * Permission prompt built on BaseDialog: BaseDialog.onCreate inflates dialog_permission and then
 * calls initView, so the listener may be set any time before a tap; the cancel button only closes.
 */
package app.dialog

import android.app.Activity
import android.widget.TextView
import com.rs.account.ben.R

/** Tells that a permission is needed; its button calls [OnSureListener.sure] (ask again or open settings). */
class PermissionDialog(activity: Activity) : BaseDialog(activity) {

    private var onSureListener: OnSureListener? = null

    interface OnSureListener {
        fun sure()
    }

    fun setOnSureListener(listener: OnSureListener?) {
        onSureListener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_permission

    override fun initView() {
        findViewById<TextView>(R.id.tv_permission_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_permission_sure).setOnClickListener {
            // Closes first and then notifies; with no listener set, a tap only closes.
            dismiss()
            onSureListener?.sure()
        }
    }
}
