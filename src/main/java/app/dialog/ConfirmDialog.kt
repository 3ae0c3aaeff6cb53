/*
 * Shows a confirm dialog built on BaseDialog. The constructor fixes the title, the body, whether
 * the cancel button shows and an optional confirm label, and initView writes them into the layout
 * and wires both buttons. Each button calls its listener, if one is set, and then dismisses.
 * Listeners are read at click time, so they can be set at any point before a click.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.rs.account.ben.R

class ConfirmDialog(
    context: Context,
    private val title: String,
    private val content: String,
    private val showCancel: Boolean = true,
    private val confirmText: String? = null
) : BaseDialog(context) {

    /**
     * Null means the button only dismisses. Because the click lambdas read this field when tapped,
     * a listener set after initView still takes effect.
     */
    private var confirmListener: ConfirmListener? = null
    private var cancelListener: CancelListener? = null

    interface ConfirmListener{
        fun onClickConfrim()
    }

    interface CancelListener{
        fun onCancel()
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getEnterAnimator(): Nothing? {
        return null
    }

    override fun getExitAnimator(): Nothing? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm
    }

    override fun initView() {
        val tv_cancel = findViewById<TextView>(R.id.tv_cancel)
        val tv_confirm = findViewById<TextView>(R.id.tv_confirm)
        val tv_title = findViewById<TextView>(R.id.tv_title)
        val tv_content = findViewById<TextView>(R.id.tv_content)
        tv_cancel.setOnClickListener {
            cancelListener?.onCancel()
            dismiss()
        }
        tv_confirm.setOnClickListener {
            confirmListener?.onClickConfrim()
            dismiss()
        }

        // An empty title hides the title view, so no blank line is left. A non-empty title
        // replaces the layout's text.
        if (title.isEmpty()) {
            tv_title.visibility = View.GONE
        } else {
            tv_title.text = title
        }
        tv_content.text = content
        if (!showCancel) {
            tv_cancel.visibility = View.GONE
        }
        // Null keeps whatever confirm label the layout defines.
        if (confirmText != null) {
            tv_confirm.text = confirmText
        }
    }

    fun getConfirmListener(): ConfirmListener? {
        return confirmListener
    }

    fun setConfirmListener(onClickListen: ConfirmListener){
        this.confirmListener = onClickListen
    }

    fun getCancelListener(): CancelListener? {
        return cancelListener
    }

    /**
     * Overwrites the body written in initView. The new text goes only into the view and is not
     * stored in content.
     */
    fun setContentText(tip: String){
        findViewById<TextView>(R.id.tv_content).text = tip
    }

    fun setTitleText(title: String){
        findViewById<TextView>(R.id.tv_title).text = title
    }


}
