/*
 * Shows a checklist of device settings, one row each, with a done or to-do label; a row that is
 * not done opens a system or vendor settings page when clicked. onResume picks the visible rows by
 * manufacturer and refreshes the notification, floating, bz and manufacturer-specific rows through
 * the get* methods. These share one pattern: set the label text, disable the row once done, and
 * mark the label selected. Click handlers from initData open a settings page and then post a 500
 * ms delayed launch of UsageDialogActivity on mHandler. Results come back to onActivityResult,
 * which refreshes the notification or usage row based on the request code.
 */
package com.rs.account.ben.ui.mine

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.rs.account.ben.R
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.AppRomutils
import com.rs.account.ben.util.DeviceUtils
import com.rs.account.ben.util.LockUtil
import com.rs.account.ben.util.NotificationsUtils
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.SpanUtils
import com.rs.account.ben.util.StatusBarUtil

import app.dialog.InfoDialog
import lib.permission.core.base.PermissionManager
import lib.permission.core.base.callback.PermissionCallback
import lib.permission.core.base.common.Permission
import lib.permission.core.base.common.PermissionHelper

class RRProtectActivity : BaseActivity() {
    /**
     * Set once in initView from DeviceUtils and compared exactly with "Xiaomi", "vivo" and "OPPO",
     * so case matters. While it is null no comparison matches, and every check falls to its
     * generic branch.
     */
    var manufacturer: String? = null
    /**
     * Cached by getStatu and read by getNotification, so a click acts on the state from the last
     * getStatu call (onResume or a REQUEST_NOTIFA result), not on a fresh check.
     */
    private var notificationEnabled = false
    /**
     * Updated only on API 26 and above. On older releases it keeps its initial false, but that
     * branch never reads it.
     */
    private var notificationChannelEnabled = false
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult. Only
     * REQUEST_NOTIFA and RESULT_ACTION_USAGE_ACCESS_SETTINGS lead to a refresh there.
     */
    private val REQUEST_NOTIFA = 1
    private val REQUEST_BACKRUN = 2
    private val REQUEST_CODE_SET_WALLPAPER = 3
    private val RESULT_ACTION_USAGE_ACCESS_SETTINGS = 4
    /**
     * Bound to the main looper so the delayed UsageDialogActivity launches run on the UI thread.
     * onDestroy clears every pending runnable so none fires after the screen is gone.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Non-vivo floating row. When done, the row is disabled so further clicks do nothing, and the
     * label's selected state gives state-based styling something to key on. When not done, both
     * are reversed so the row can be clicked again.
     */
    private fun getFloat() {
        if (AppRomutils.checkFloatPermission(this)) {
            findViewById<TextView>(R.id.tv_xfc).setText("已修复")
            findViewById<LinearLayout>(R.id.pro_xfc).setEnabled(false)
            findViewById<TextView>(R.id.tv_xfc).setSelected(true)
        } else {
            findViewById<TextView>(R.id.tv_xfc).setText("去修复")
            findViewById<LinearLayout>(R.id.pro_xfc).setEnabled(true)
            findViewById<TextView>(R.id.tv_xfc).setSelected(false)
        }
    }

    /**
     * Called only for Xiaomi. The condition is negated, so a false from canShowLockView gives the
     * to-do label and an enabled pro_sp row.
     */
    private fun getMiSp() {
        if (!AppRomutils.canShowLockView(this)) {
            findViewById<TextView>(R.id.tv_sp).setText("去开启")
            findViewById<LinearLayout>(R.id.pro_sp).setEnabled(true)
            findViewById<TextView>(R.id.tv_sp).setSelected(false)
        } else {
            findViewById<TextView>(R.id.tv_sp).setText("已开启")
            findViewById<LinearLayout>(R.id.pro_sp).setEnabled(false)
            findViewById<TextView>(R.id.tv_sp).setSelected(true)
        }
    }

    /**
     * Called only for Xiaomi. It writes the tv_ht label but toggles the pro_nitifa row, the same
     * pair that getVivoHt drives on vivo.
     */
    private fun getMiStatu() {
        if (!AppRomutils.canBackgroundStart(this)) {
            findViewById<TextView>(R.id.tv_ht).setText("去开启")
            findViewById<LinearLayout>(R.id.pro_nitifa).setEnabled(true)
            findViewById<TextView>(R.id.tv_ht).setSelected(false)
        } else {
            findViewById<TextView>(R.id.tv_ht).setText("已开启")
            findViewById<LinearLayout>(R.id.pro_nitifa).setEnabled(false)
            findViewById<TextView>(R.id.tv_ht).setSelected(true)
        }
    }


    /**
     * Opens the app notification settings page. On API 26 and above it opens when either the app
     * switch or the channel is off. Below API 26 it opens only when the app switch is off. When
     * both flags are already true nothing happens, but getStatu has disabled the row in that case
     * anyway.
     */
    private fun getNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //8.0手机以上
            if (!notificationEnabled || !notificationChannelEnabled) {
                val intent = Intent()
                // Uses the standard extra key for the package name, the one defined as
                // Settings.EXTRA_APP_PACKAGE on newer releases.
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                startActivityForResult(intent, REQUEST_NOTIFA)
                // Started 500 ms after the settings page, so the dialog activity is launched after
                // it. onDestroy removes this runnable if the screen closes first.
                mHandler.postDelayed({
                    val intent = Intent(
                        this@RRProtectActivity,
                        UsageDialogActivity::class.java
                    )
                    startActivity(intent)
                }, 500)
            }
        } else {
            if (!notificationEnabled) {
                val intent = Intent()
                // Below API 26 the page is addressed with the "app_package" and "app_uid" extras
                // instead of the standard package extra.
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
                startActivityForResult(intent, REQUEST_NOTIFA)
                mHandler.postDelayed({
                    val intent = Intent(
                        this@RRProtectActivity,
                        UsageDialogActivity::class.java
                    )
                    startActivity(intent)
                }, 500)
            }
        }
    }

    /**
     * Reads both notification flags and sets the notification row from them. On API 26 and above,
     * both the app switch and the channel with id "Notifa" must be on. For example, notifications
     * on but that channel off gives the to-do label and an enabled row.
     */
    private fun getStatu() {
        //判断通知栏是否开启
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //判断通知渠道是否开启
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (notificationEnabled && notificationChannelEnabled) {
                findViewById<TextView>(R.id.tv_safe_nit).setText("已修复")
                findViewById<LinearLayout>(R.id.pro_safe_notifa).setEnabled(false)
                findViewById<TextView>(R.id.tv_safe_nit).setSelected(true)
            } else {
                //未开启通知
                findViewById<TextView>(R.id.tv_safe_nit).setText("去修复")
                findViewById<LinearLayout>(R.id.pro_safe_notifa).setEnabled(true)
                findViewById<TextView>(R.id.tv_safe_nit).setSelected(false)
            }
        } else {
            // Any exception while updating the views is swallowed, and the label keeps its
            // previous text.
            try {
                if (notificationEnabled) {
                    findViewById<TextView>(R.id.tv_safe_nit).setText("已修复")
                    findViewById<LinearLayout>(R.id.pro_safe_notifa).setEnabled(false)
                    findViewById<TextView>(R.id.tv_safe_nit).setSelected(true)
                } else {
                    //未开启通知
                    findViewById<TextView>(R.id.tv_safe_nit).setText("去修复")
                    findViewById<LinearLayout>(R.id.pro_safe_notifa).setEnabled(true)
                    findViewById<TextView>(R.id.tv_safe_nit).setSelected(false)
                }
            } catch (e: java.lang.Exception) {
            }
        }
    }

    /**
     * Both LockUtil checks must return true for the done state. onResume never calls this, so it
     * runs only from initData and from the usage-settings result.
     */
    private fun getUsage() {
        if (LockUtil.isNoOption(this) && LockUtil.isStatAccessPermissionSet(this)) {
            findViewById<TextView>(R.id.tv_bat_usage).setText("已开启")
            findViewById<TextView>(R.id.tv_bat_usage).setSelected(true)
            // The !! throws a NullPointerException if the layout lacks pro_usage, rather than
            // skipping the update.
            findViewById<LinearLayout>(R.id.pro_usage)!!.isEnabled = false
        } else {
            findViewById<TextView>(R.id.tv_bat_usage).setText("去开启")
            findViewById<TextView>(R.id.tv_bat_usage).setSelected(false)
            findViewById<LinearLayout>(R.id.pro_usage)!!.isEnabled = true
        }
    }

    /**
     * Floating row for vivo, driven by a numeric status. 1 gives the to-do state and 0 gives the
     * done state. Any other value matches neither branch and leaves the row as it was. The status
     * is read up to twice, once per comparison.
     */
    private fun getVivo() {
        if (AppRomutils.getFloatPermissionStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_xfc).setText("去修复")
            findViewById<LinearLayout>(R.id.pro_xfc).setEnabled(true)
            findViewById<TextView>(R.id.tv_xfc).setSelected(false)
        } else if (AppRomutils.getFloatPermissionStatus(this) == 0) {
            findViewById<TextView>(R.id.tv_xfc).setText("已修复")
            findViewById<LinearLayout>(R.id.pro_xfc).setEnabled(false)
            findViewById<TextView>(R.id.tv_xfc).setSelected(true)
        }
    }

    /**
     * Only a status of exactly 1 counts as not done; every other value, including 0, shows the
     * done label.
     */
    private fun getVivoHt() {
        if (AppRomutils.getvivoBgStartActivityPermissionStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_ht).setText("去开启")
            findViewById<LinearLayout>(R.id.pro_nitifa).setEnabled(true)
            findViewById<TextView>(R.id.tv_ht).setSelected(false)
        } else {
            findViewById<TextView>(R.id.tv_ht).setText("已开启")
            findViewById<LinearLayout>(R.id.pro_nitifa).setEnabled(false)
            findViewById<TextView>(R.id.tv_ht).setSelected(true)
        }
    }

    /**
     * Same rule as getVivoHt: 1 means to-do, anything else means done, applied to the pro_sp row.
     */
    private fun getVivoSp() {
        if (AppRomutils.getVivoLockStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_sp).setText("去开启")
            findViewById<LinearLayout>(R.id.pro_sp).setEnabled(true)
            findViewById<TextView>(R.id.tv_sp).setSelected(false)
        } else {
            findViewById<TextView>(R.id.tv_sp).setText("已开启")
            findViewById<LinearLayout>(R.id.pro_sp).setEnabled(false)
            findViewById<TextView>(R.id.tv_sp).setSelected(true)
        }
    }

    /**
     * The pro_bz click only requests a permission, so this row changes when onResume runs this
     * check again, not from the permission callback.
     */
    private fun getbz() {
        if (AppRomutils.isBzEnabled(this)) {
            findViewById<TextView>(R.id.tv_bz).setText("已开启")
            findViewById<LinearLayout>(R.id.pro_bz).setEnabled(false)
            findViewById<TextView>(R.id.tv_bz).setSelected(true)
        } else {
            findViewById<TextView>(R.id.tv_bz).setText("去开启")
            findViewById<LinearLayout>(R.id.pro_bz).setEnabled(true)
            findViewById<TextView>(R.id.tv_bz).setSelected(false)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_protect
    }

    /**
     * Runs before onResume reads manufacturer, which onResume depends on to choose rows. Without
     * this call, every device would get the generic branch.
     */
    override fun initView(savedInstanceState: Bundle?) {
        manufacturer = DeviceUtils.getManufacturer()
        // Builds the hint as three runs, with the middle "20%" run in red and the others in
        // link_blue.
        SpanUtils.with(findViewById<TextView>(R.id.tv_xf_hint))
            .append("修复后预计提升")
            .setForegroundColor(getResources().getColor(R.color.link_blue))
            .append("20%")
            .setForegroundColor(Color.parseColor("#F4422E"))
            .append("不卡慢")
            .setForegroundColor(getResources().getColor(R.color.link_blue))
            .create()
        val relativeLayout = findViewById<RelativeLayout>(R.id.rl_pro_top)
        // Pads the top bar by the status bar height through StatusBarUtil.
        StatusBarUtil.setPaddingSmart(this, relativeLayout)
    }

    /**
     * Wires every row's click behaviour. It also sets the usage row once here, because onResume
     * does not refresh that row.
     */
    override fun initData() {
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<LinearLayout>(R.id.pro_bz).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Asks for READ_EXTERNAL_STORAGE. A denial shows InfoDialog, and a grant does
                // nothing directly; the row updates on the next onResume.
                PermissionManager.getInstance().requestPermissions(
                    PermissionHelper.build("android.permission.READ_EXTERNAL_STORAGE"),
                    object : PermissionCallback {
                        override fun onPermissionDenied(deniedPermission: Array<Permission>) {
                            val dialog = InfoDialog(this@RRProtectActivity)
                            dialog.show()
                        }

                        override fun onAllPermissionOk(allPermission: Array<Permission>) {
                            // nothing to do once the permission is granted
                        }
                    })
            }

        })
        findViewById<LinearLayout>(R.id.pro_safe_notifa).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getNotification()
            }
        })
        findViewById<LinearLayout>(R.id.pro_xfc).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // vivo opens the vivo manager page, and every other maker goes through
                // requestFloatPermission. On models whose name contains "vivo Y55", the method
                // returns before the dialog is posted.
                if ("vivo" == manufacturer) {
                    AppRomutils.goVivoMainager(this@RRProtectActivity)
                    val brand = Build.MODEL
                    if (brand.contains("vivo Y55")) {
                        return
                    }
                } else {
                    AppRomutils.requestFloatPermission(this@RRProtectActivity)
                }
                mHandler.postDelayed(Runnable {
                    val intent = Intent(
                        this@RRProtectActivity,
                        UsageDialogActivity::class.java
                    )
                    startActivity(intent)
                }, 500)
            }

        })
        findViewById<LinearLayout>(R.id.pro_nitifa).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Xiaomi and vivo each open their own manager page. Other makers open no page here
                // but still get the delayed dialog; onResume hides this row for them.
                if ("Xiaomi" == manufacturer) {
                    AppRomutils.goMiMainager(this@RRProtectActivity)
                }
                // This check is separate from the Xiaomi check, not an else branch. A manufacturer
                // can only equal one of the two strings, so at most one manager page opens.
                if ("vivo" == manufacturer) {
                    AppRomutils.goVivoMainager(this@RRProtectActivity)
                    val brand = Build.MODEL
                    if (brand.contains("vivo Y55")) {
                        return
                    }
                }
                mHandler.postDelayed(Runnable {
                    val intent = Intent(
                        this@RRProtectActivity,
                        UsageDialogActivity::class.java
                    )
                    startActivity(intent)
                }, 500)

            }
        })
        findViewById<LinearLayout>(R.id.pro_sp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Same flow as the pro_nitifa handler, including the early return for "vivo Y55"
                // models.
                if ("Xiaomi" == manufacturer) {
                    AppRomutils.goMiMainager(this@RRProtectActivity)
                }
                if ("vivo" == manufacturer) {
                    AppRomutils.goVivoMainager(this@RRProtectActivity)
                    val brand = Build.MODEL
                    if (brand.contains("vivo Y55")) {
                        return
                    }
                }
                mHandler.postDelayed(Runnable {
                    val intent = Intent(
                        this@RRProtectActivity,
                        UsageDialogActivity::class.java
                    )
                    startActivity(intent)
                }, 500)
            }

        })
        // Click handling goes through RxUtils.doubleClick instead of setOnClickListener. The
        // request code used here makes onActivityResult call getUsage when the user returns.
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.pro_usage), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val usageIntent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                startActivityForResult(usageIntent, RESULT_ACTION_USAGE_ACCESS_SETTINGS)
                mHandler.postDelayed(Runnable {
                    val intent = Intent(
                        this@RRProtectActivity,
                        UsageDialogActivity::class.java
                    )
                    startActivity(intent)
                }, 500)

            }
        })
        getUsage()
    }

    /**
     * Exceptions from the base call or the refresh are swallowed. The REQUEST_BACKRUN and
     * wallpaper results lead to no action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == REQUEST_NOTIFA) {
                getStatu()
            } else if (requestCode == REQUEST_BACKRUN) {
            } else if (requestCode == REQUEST_CODE_SET_WALLPAPER) {
            } else if (requestCode == RESULT_ACTION_USAGE_ACCESS_SETTINGS) {
                getUsage()
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Runs on every return to the screen, so rows reflect settings changed on pages that report no
     * result. For example, "OPPO" sets tv_num to "4" and hides both vendor rows, the same outcome
     * as the generic branch. "Xiaomi" and "vivo" set it to "6" and show both rows.
     */
    override fun onResume() {
        super.onResume()
        if ("Xiaomi" == manufacturer || "vivo" == manufacturer) {
            findViewById<TextView>(R.id.tv_num).setText("6")
            findViewById<LinearLayout>(R.id.pro_sp)!!.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.pro_nitifa)!!.visibility = View.VISIBLE
        } else if ("OPPO" == manufacturer) {
            findViewById<TextView>(R.id.tv_num).setText("4")
            findViewById<LinearLayout>(R.id.pro_nitifa)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.pro_sp)!!.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_num).setText("4")
            findViewById<LinearLayout>(R.id.pro_sp)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.pro_nitifa)!!.visibility = View.GONE
        }
        getStatu()
        // vivo reads the floating row from its numeric status, and every other maker uses the
        // boolean check.
        if ("vivo" == manufacturer) {
            getVivo()
        } else {
            getFloat()
        }
        if ("Xiaomi" == manufacturer) {
            getMiStatu()
            getMiSp()
        }
        if ("vivo" == manufacturer) {
            getVivoHt()
            getVivoSp()
        }
        // Runs for every manufacturer, after the vendor-specific rows.
        getbz()
    }

    /**
     * Opens the system prompt for this package, addressed by a "package:" URI, under
     * REQUEST_BACKRUN, which onActivityResult ignores. Any exception from starting the prompt is
     * printed instead of thrown.
     */
    fun requestIgnoreBatteryOptimizations() {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:" + packageName)
            startActivityForResult(intent, REQUEST_BACKRUN)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
