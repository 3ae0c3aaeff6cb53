package com.rs.account.ben.util

import android.os.Handler
import android.os.Looper

/** Running code on the main thread. */
object ThreadUtils {

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Runs [runnable] now if on the main thread, otherwise posts it there. */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }
}
