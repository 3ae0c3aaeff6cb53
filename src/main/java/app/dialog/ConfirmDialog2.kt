/*
 * Builds a yes/no confirmation dialog whose two buttons only forward the tap to mListener, which
 * the caller assigns after construction; neither button dismisses the dialog itself.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.rs.account.ben.R

class ConfirmDialog2(context: Context) : BaseDialog(context) {
    override val presenter: Void?
        get() = null
    override val viewModel: Void?
        get() = null

    var mListener: Listener? = null

    override fun getLayoutId(): Int = R.layout.dialog_confirm2

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // Tapping outside closes the dialog without reaching either listener method, so a caller
        // can't rely on onNo or onYes running.
        setCanceledOnTouchOutside(true)

        findViewById<TextView>(R.id.tv_no).setOnClickListener {
            mListener?.onNo()
        }

        findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            mListener?.onYes()
        }
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    interface Listener {
        fun onNo()
        fun onYes()
    }
}
