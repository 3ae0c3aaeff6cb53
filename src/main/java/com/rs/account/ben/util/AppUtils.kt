package com.rs.account.ben.util

import com.rs.account.ben.app.RRMyApplication

/** Facts about the installed app. */
object AppUtils {

    /** The versionName from the manifest, "" if it can't be read. */
    @JvmStatic
    fun getAppVersionName(): String = try {
        val context = RRMyApplication.CONTEXT
        // "" is returned both when versionName is null and when the lookup throws.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
