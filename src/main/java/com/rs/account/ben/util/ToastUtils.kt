package com.rs.account.ben.util

import android.widget.Toast
import com.rs.account.ben.app.RRMyApplication

/** Toasts from any thread, with the application context. */
object ToastUtils {

    @JvmStatic
    fun showShort(text: CharSequence?) = show(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLong(text: CharSequence?) = show(text, Toast.LENGTH_LONG)

    private fun show(text: CharSequence?, duration: Int) {
        if (text.isNullOrEmpty()) return
        ThreadUtils.runOnUiThread { Toast.makeText(RRMyApplication.CONTEXT, text, duration).show() }
    }
}
