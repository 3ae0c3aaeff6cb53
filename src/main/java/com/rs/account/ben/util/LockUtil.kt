package com.rs.account.ben.util

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import android.provider.Settings

/** Usage-access ("查看使用情况") checks. */
object LockUtil {

    /** True when the system has a usage-access settings screen the user can be sent to. */
    @JvmStatic
    fun isNoOption(context: Context): Boolean =
        context.packageManager.queryIntentActivities(
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY
        ).isNotEmpty()

    /** True when the user has granted this app usage access. */
    @JvmStatic
    fun isStatAccessPermissionSet(context: Context): Boolean = try {
        val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        @Suppress("DEPRECATION")
        ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
            AppOpsManager.MODE_ALLOWED
    } catch (e: Exception) {
        false
    }
}
