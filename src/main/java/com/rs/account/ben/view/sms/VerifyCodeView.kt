package com.rs.account.ben.view.sms

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatEditText

/**
 * The SMS code entry row: a digits-only field of [CODE_LENGTH] characters, spaced apart; once every
 * place is filled the listener receives the code.
 */
class VerifyCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface OnAllFilledListener {
        fun onAllFilled(s: String)
    }

    private var listener: OnAllFilledListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        gravity = Gravity.CENTER
        letterSpacing = 1.2f
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == CODE_LENGTH) listener?.onAllFilled(s.toString())
            }
        })
    }

    fun setOnAllFilledListener(listener: OnAllFilledListener) {
        this.listener = listener
    }

    companion object {
        const val CODE_LENGTH = 4
    }
}
