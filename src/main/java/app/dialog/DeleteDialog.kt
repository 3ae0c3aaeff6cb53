/*
 * Shows a delete confirmation dialog. Cancel only dismisses, while delete calls the listener's
 * delete() and then dismisses, so the callback runs while the dialog is still showing.
 */
package app.dialog

import android.app.Activity
import android.widget.TextView
import com.rs.account.ben.R

class DeleteDialog(activity: Activity) : BaseDialog(activity) {
    override val presenter: Void?
        get() = null

    override val viewModel: Void?
        get() = null

    override fun getLayoutId(): Int = R.layout.dialog_delete

    override fun initViews() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            listener?.delete()
            dismiss()
        }
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    /**
     * Only setListener can assign this, and it takes a non-null Listener; while it is unset, the
     * delete button just dismisses.
     */
    var listener: Listener? = null
        private set

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun delete()
    }
}
