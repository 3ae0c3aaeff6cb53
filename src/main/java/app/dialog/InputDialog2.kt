/*
 * Shows a dialog with one text field and cancel and sure buttons, built from the dialog_input2
 * layout. Each edit trims the field's text into inputText and sets sureEnabled and the sure
 * button's colour. A sure click hands inputText to the registered OnSureListener while enabled.
 */
package app.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.rs.account.ben.R
import com.rs.account.ben.util.ContainsEmojiEditText
import common.view.ext.TextColorHelper

class InputDialog2(
    context: Context,
) : BaseDialog(context) {
    /**
     * Both sureEnabled and inputText are written by the text watcher and read by the sure click
     * handler. Being public vars, callers can also set them directly.
     */
    var sureEnabled = false
    var inputText = ""
    private var onSureListener: OnSureListener? = null

    interface OnSureListener {
        fun sure(name: String)
    }

    fun setOnSureListener(listener: OnSureListener) {
        this.onSureListener = listener
    }

    fun getOnSureListener(): OnSureListener? {
        return onSureListener
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_input2
    }

    override fun getTopView(): Nothing? {
        return null
    }

    override fun getBottomView(): Nothing? {
        return null
    }

    override fun bindListeners() {
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_sure)!!.setOnClickListener {
            // The listener gets the trimmed text, so typing "  Bob " delivers "Bob".
            if (onSureListener != null && sureEnabled) {
                onSureListener!!.sure(inputText)
            }
            // Dismissal is checked apart from the listener, so with blank input the dialog stays
            // open.
            if (inputText.isNotEmpty()) {
                dismiss()
            }
        }

        findViewById<ContainsEmojiEditText>(R.id.et_name)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val content = s.toString()
                // Because of the trim, input that is only whitespace counts as empty.
                inputText = content.trim()
                // The sure button only becomes active once a non-blank name is entered
                if (inputText.isNotEmpty()) {
                    sureEnabled = true
                    TextColorHelper.setTextColor(findViewById<TextView>(R.id.tv_sure)!!, R.color._330055)
                } else {
                    sureEnabled = false
                    TextColorHelper.setTextColor(findViewById<TextView>(R.id.tv_sure)!!, R.color.ffb200)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }
}
