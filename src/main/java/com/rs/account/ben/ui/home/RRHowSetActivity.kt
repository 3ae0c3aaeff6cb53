/*
 * Shows whether the app's notifications are on and lets the user open the system notification
 * settings to turn them on. On Android O and later, both the app-level switch and the "Notifa"
 * channel must be enabled to count as on. Earlier versions check only the app-level switch.
 * initView sets tv_go's label and enabled state once, and onResume re-checks through getStatu.
 * This keeps the button current after the user returns from the settings screen.
 */
package com.rs.account.ben.ui.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rs.account.ben.R
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.NotificationsUtils
import com.rs.account.ben.util.StatusBarUtil
import org.jetbrains.anko.sdk27.coroutines.onClick as setOnViewClick

class RRHowSetActivity : BaseActivity() {

    var notificationEnabled: Boolean = false
    var notificationChannelEnabled : Boolean = false
    /**
     * This request code is passed with the settings intent. The refresh on return comes from
     * onResume rather than a result handler.
     */
    val REQUEST_NOTIFA = 1
    override fun setLayoutId(): Int {
        return R.layout.activity_how_set
    }

    /**
     * The settings screen opens only when something is off. When everything is already enabled, a
     * tap does nothing.
     */
    private fun getNotification() {
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
             if (!notificationEnabled || !notificationChannelEnabled){
                 val intent = Intent()
                 intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                 // This key string is the value of Settings.EXTRA_APP_PACKAGE, which names this
                 // app's package to the settings screen.
                 intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                 startActivityForResult(intent,REQUEST_NOTIFA)

             }
        }else{
            if (!notificationEnabled) {
                val intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                // Before O, the package and uid are passed under the plain "app_package" and
                // "app_uid" keys instead.
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
                startActivityForResult(intent,REQUEST_NOTIFA)
            }

        }
    }

    /**
     * Sets tv_go's text and isEnabled; getStatu sets both again on every resume.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            // When everything is on, tv_go is disabled, so its click handler cannot reach
            // getNotification.
            if (notificationEnabled && notificationChannelEnabled) {
                findViewById<TextView>(R.id.tv_go).text= "已开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = false
            }
            else{
                findViewById<TextView>(R.id.tv_go).text= "去开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = true
            }

        }else{
            if (notificationEnabled) {
                findViewById<TextView>(R.id.tv_go).text= "已开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = false
            }
            else{
                findViewById<TextView>(R.id.tv_go).text= "去开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = true
            }
        }
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnViewClick { finish() }

        // Each tap re-reads both switches before deciding whether to launch settings, rather than
        // trusting the stored fields.
        findViewById<TextView>(R.id.tv_go).setOnViewClick {
            getNotification()
        }
    }

    /**
     * This applies the same version split and label rules as initView. Calling it from onResume
     * makes changes made in system settings show up when the user comes back.
     */
    private fun getStatu() {
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (notificationEnabled && notificationChannelEnabled) {
                findViewById<TextView>(R.id.tv_go).text= "已开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = false
            }
            else{
                findViewById<TextView>(R.id.tv_go).text= "去开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = true
            }
        }else{
            // On this branch, any Exception thrown while updating tv_go is caught and ignored. The
            // button then keeps its previous text and enabled state.
            try {
                if (notificationEnabled) {
                    findViewById<TextView>(R.id.tv_go).text= "已开启"
                    findViewById<TextView>(R.id.tv_go).isEnabled = false
                }
                else{
                    findViewById<TextView>(R.id.tv_go).text= "去开启"
                    findViewById<TextView>(R.id.tv_go).isEnabled = true
                }
            }catch (e : java.lang.Exception){

            }

        }
    }

    override fun onResume() {
        super.onResume()
        // This runs after super.onResume, on every return to the screen, including the first one
        // right after initView.
        getStatu()
    }

}
