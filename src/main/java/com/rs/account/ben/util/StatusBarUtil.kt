package com.rs.account.ben.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/** Status bar handling for screens whose content is laid out under a transparent status bar. */
object StatusBarUtil {

    /**
     * Makes the status bar transparent with the content drawn under it, with dark icons and text
     * when [dark] (for light backgrounds), light ones otherwise.
     */
    @JvmStatic
    @JvmOverloads
    fun darkMode(activity: Activity, dark: Boolean = true) {
        ImmersionBar.with(activity).statusBarDarkFont(dark, 0.2f).init()
    }

    /** Pushes [view]'s content below the status bar: its top padding, and a fixed height, grow by the bar's height. */
    @JvmStatic
    fun setPaddingSmart(context: Context, view: View) {
        val barHeight = getStatusBarHeight(context)
        view.layoutParams?.let { if (it.height > 0) it.height += barHeight }
        view.setPadding(view.paddingLeft, view.paddingTop + barHeight, view.paddingRight, view.paddingBottom)
    }

    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    private fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
