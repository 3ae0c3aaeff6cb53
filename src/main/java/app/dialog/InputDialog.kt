/*
 * Shows a BaseDialog with a hint line and cancel and sure buttons. The constructor stores the
 * hint, and initView writes it into the layout. Sure calls the optional SureListener and then
 * dismisses, while cancel only dismisses.
 */
package app.dialog

import android.app.Activity
import android.widget.TextView
import com.rs.account.ben.R

class InputDialog : BaseDialog {

    private var sureListener: SureListener? = null
    /**
     * The constructor overwrites this before initView reads it.
     */
    private var hint = ""

    interface SureListener {
        fun sure()
    }

    constructor(activity: Activity, hint: String) : super(activity) {
        this.hint = hint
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
        return R.layout.dialog_input
    }

    override fun initView() {
        val tv_hint = findViewById<TextView>(R.id.tv_hint)
        val tv_cancel = findViewById<TextView>(R.id.tv_cancel)
        val tv_sure = findViewById<TextView>(R.id.tv_sure)
        tv_hint.text = hint
        tv_cancel.setOnClickListener {
            dismiss()
        }

        // The listener is read when the button is tapped, so setSureListener may be called after
        // the dialog is shown.
        tv_sure.setOnClickListener {
            sureListener?.sure()
            dismiss()
        }
    }

    fun setSureListener(listener: SureListener) {
        this.sureListener = listener
    }

    fun getSureListener(): SureListener? {
        return sureListener
    }

}
