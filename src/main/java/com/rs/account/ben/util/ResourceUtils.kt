package com.rs.account.ben.util

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.rs.account.ben.app.RRMyApplication

/** App resources without a Context at hand. */
object ResourceUtils {

    @JvmStatic
    fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(RRMyApplication.CONTEXT, id)
}
