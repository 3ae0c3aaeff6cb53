package com.rs.account.ben.util

import android.content.Context
import android.graphics.Color

/** Colours taken from the current theme. */
object StyleUtils {

    /** The theme's accent colour (colorAccent), used for highlighted text; black if the theme has none. */
    @JvmStatic
    fun getTextColor(context: Context): Int {
        val attrs = context.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.colorAccent))
        return try {
            attrs.getColor(0, Color.BLACK)
        } finally {
            attrs.recycle()
        }
    }
}
