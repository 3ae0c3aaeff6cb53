package com.rs.account.ben.util

import android.content.res.Resources

/** Unit conversion with the display's density. */
object SizeUtils {

    /** [dp] in pixels, rounded. */
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
