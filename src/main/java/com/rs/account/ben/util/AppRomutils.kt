package com.rs.account.ben.util

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Process
import android.provider.Settings
import androidx.core.content.ContextCompat

/** Vendor-ROM (MIUI, vivo) permission checks and the screens where the user grants them. */
object AppRomutils {

    /** MIUI app-ops: show on lock screen, start activities from the background. */
    private const val OP_MIUI_SHOW_WHEN_LOCKED = 10020
    private const val OP_MIUI_BACKGROUND_START_ACTIVITY = 10021

    /**
     * The permission table name is appended to this base, and rows are looked up by package name.
     */
    private const val VIVO_PERMISSION_PROVIDER = "content://com.vivo.permissionmanager.provider.permission/"

    /** Whether the app may draw over other apps. */
    @JvmStatic
    fun checkFloatPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    /** Opens the system screen that grants drawing over other apps. */
    @JvmStatic
    fun requestFloatPermission(activity: Activity) {
        // The package uri opens the settings screen on this app's own entry.
        start(activity, Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))
    }

    /** MIUI: may the app show its views on the lock screen? Other ROMs have no such switch (true). */
    @JvmStatic
    fun canShowLockView(context: Context): Boolean = miuiOpAllowed(context, OP_MIUI_SHOW_WHEN_LOCKED)

    /** MIUI: may the app start activities from the background? Other ROMs: true. */
    @JvmStatic
    fun canBackgroundStart(context: Context): Boolean = miuiOpAllowed(context, OP_MIUI_BACKGROUND_START_ACTIVITY)

    /** The wallpaper row ("bz") needs read access to external storage. */
    @JvmStatic
    fun isBzEnabled(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /** vivo floating-window state: 0 allowed, 1 denied (the overlay permission where the vivo store can't be read). */
    @JvmStatic
    fun getFloatPermissionStatus(context: Context): Int =
        vivoState(context, "content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp", "currentlmode")
            ?: vivoState(context, VIVO_PERMISSION_PROVIDER + "float_window_apps", "currentstate")
            ?: if (checkFloatPermission(context)) 0 else 1

    /** vivo background-start state: 0 allowed, 1 denied or unknown. */
    @JvmStatic
    fun getvivoBgStartActivityPermissionStatus(context: Context): Int =
        vivoState(context, VIVO_PERMISSION_PROVIDER + "start_bg_activity", "currentstate") ?: 1

    /** vivo lock-screen display state: 0 allowed, 1 denied or unknown. */
    @JvmStatic
    fun getVivoLockStatus(context: Context): Int =
        vivoState(context, VIVO_PERMISSION_PROVIDER + "control_locked_screen_action", "currentstate") ?: 1

    /** Opens MIUI's per-app permission editor, or the app's details screen elsewhere. */
    @JvmStatic
    fun goMiMainager(activity: Activity) {
        // If the MIUI editor is missing or refuses to start, this falls back to the app's details
        // screen.
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            .setComponent(ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"))
            .putExtra("extra_pkgname", activity.packageName)
        if (!start(activity, intent)) openAppDetails(activity)
    }

    /** Opens vivo's (i Manager) per-app permission screen, or the app's details screen elsewhere. */
    @JvmStatic
    fun goVivoMainager(activity: Activity) {
        val intent = Intent()
            .setComponent(ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"))
            .setAction("secure.intent.action.softPermissionDetail")
            .putExtra("packagename", activity.packageName)
        // The newer vivo permission manager is tried first, then the older iqoo screen, then the
        // app's details.
        if (!start(activity, intent)) {
            val old = Intent().setComponent(ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"))
                .putExtra("packagename", activity.packageName)
            if (!start(activity, old)) openAppDetails(activity)
        }
    }

    private fun openAppDetails(activity: Activity) {
        start(activity, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
    }

    private fun start(activity: Activity, intent: Intent): Boolean = try {
        // resolveActivity is checked first, so a vendor screen that is not installed gives false
        // instead of an exception. Any exception from starting also gives false.
        if (intent.resolveActivity(activity.packageManager) == null) false
        else { activity.startActivity(intent); true }
    } catch (e: Exception) {
        false
    }

    private fun miuiOpAllowed(context: Context, op: Int): Boolean = try {
        val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // checkOpNoThrow taking an int op is not public SDK API, so it is looked up by reflection.
        val check = AppOpsManager::class.java.getMethod(
            "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
        )
        // Only MODE_ALLOWED counts. Any other mode reads as not allowed.
        check.invoke(ops, op, Process.myUid(), context.packageName) as Int == AppOpsManager.MODE_ALLOWED
    } catch (e: Exception) {
        true // not MIUI: the switch doesn't exist, nothing blocks the app
    }

    /** Reads one column of the row for this package from a vivo permission provider; null if unavailable. */
    private fun vivoState(context: Context, uri: String, column: String): Int? = try {
        // A null cursor, a missing column or no row for this package all give null, so callers
        // move on to their fallback.
        context.contentResolver.query(Uri.parse(uri), null, "pkgname = ?", arrayOf(context.packageName), null)?.use { c ->
            val index = c.getColumnIndex(column)
            if (index >= 0 && c.moveToFirst()) c.getInt(index) else null
        }
    } catch (e: Exception) {
        // Any query failure, such as a missing provider or refused access, is reported as null.
        null
    }
}
