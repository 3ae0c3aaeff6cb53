package com.rs.account.ben.util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/** Helpers for WeChat share messages. */
object WxUtil {

    /** The bitmap as PNG bytes (for a message thumbnail); recycles it when [needRecycle]. */
    @JvmStatic
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val out = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
        if (needRecycle) bmp.recycle()
        return out.toByteArray()
    }
}
