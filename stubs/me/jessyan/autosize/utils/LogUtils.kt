// Stand-in for AndroidAutoSize's LogUtils: only the members this app calls. Writes to logcat under AutoSize's tag.
package me.jessyan.autosize.utils

import android.util.Log

object LogUtils {
    private const val TAG = "AndroidAutoSize"

    @JvmStatic
    fun e(message: String) {
        Log.e(TAG, message)
    }
}
