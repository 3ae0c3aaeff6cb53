package app.dialog

import android.app.Activity
import android.widget.TextView
import com.rs.account.ben.R

/**
 * The last confirmation before the account is deleted (RRLogoutAccount2Activity): "确认注销" runs the
 * listener and closes, "取消" only closes.
 */
class LogoutDialog(activity: Activity) : BaseDialog(activity) {

    interface OnSureClickListener {
        fun sure()
    }

    private var onSureClickListener: OnSureClickListener? = null

    fun setOnSureClickListener(listener: OnSureClickListener) {
        onSureClickListener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_logout

    override fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The listener runs before the dialog starts closing. With no listener set, the button
            // only closes.
            onSureClickListener?.sure()
            dismiss()
        }
    }
}
