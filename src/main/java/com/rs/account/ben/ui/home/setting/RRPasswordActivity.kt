/*
 * A settings screen for a privacy password and fingerprint unlock. initData calls refreshUser,
 * which loads the secure mobile and privacy password from the server, then updates the phone label
 * and privacy switch and stores the password under "pass". The two switch listeners check each
 * user toggle: privacy toggles open RRNumberPassActivity or a phone dialog, and fingerprint
 * toggles are checked before "isHand" is saved. needClick and needClickHand let the listeners skip
 * changes made from code, and EventBus messages reload, reset or resync the switches.
 */
package com.rs.account.ben.ui.home.setting

import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialog.RRPhoneDialog
import app.login.verify.LoginHelper
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.SharedPreUtils
import com.rs.account.ben.util.StatusBarUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

class RRPasswordActivity : BaseActivity() {

    override fun setLayoutId() = R.layout.activity_password
    var phoneDialog: RRPhoneDialog? = null
    /**
     * True only when the last load returned a non-empty secureMobile; it decides between opening
     * RRNumberPassActivity and asking for a phone first.
     */
    var isSet: Boolean = false
    private var refreshJob: Job? = null
    private var mFingerprintManager: FingerprintManager? = null
    // false while a switch is changed from code, so its listener skips that change once
    var needClick: Boolean =true
    /**
     * Same skip-once role as needClick, for the fingerprint switch.
     */
    var needClickHand: Boolean =true
    var privacyPassword = ""
    var phone = ""

    /**
     * Shows a progress dialog first. When offline it only dismisses the dialog and toasts, so no
     * fields change.
     */
    private fun refreshUser() {
        showProgressDialog(R.string.loading)
        if (com.rs.account.ben.util.isInternetAvailable()) {
            refreshJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result = RRRetrofitClient(1).service.getQuerySecurity()
                    dismissProgressDialog()
                    if (result.code == 200) {
                        if (result.data != null) {
                            if (TextUtils.isEmpty(result.data.secureMobile)) {
                                isSet = false
                                findViewById<TextView>(R.id.tv_phone).text = "未设置"
                            } else {
                                isSet = true
                                findViewById<TextView>(R.id.tv_phone).text = result.data.secureMobile
                            }
                            // The flag stays true only when the switch already matches, because
                            // setting an equal value fires no listener. Example: switch off and
                            // password "abc" gives false, so the listener skips that one change
                            // and resets the flag.
                            needClick = findViewById<Switch>(R.id.sw_privacy).isChecked == !TextUtils.isEmpty(result.data.privacyPassword)
                            findViewById<Switch>(R.id.sw_privacy).isChecked = !TextUtils.isEmpty(result.data.privacyPassword)
                            privacyPassword = result.data.privacyPassword
                            SharedPreUtils.getInstance().setParam("pass", privacyPassword)
                            phone = result.data.secureMobile
                        } else {
                            isSet = false
                            findViewById<TextView>(R.id.tv_phone).text = "未设置"
                        }
                    }else {
                        // On a non-200 code, a login-required error logs the user out and any
                        // other error is shown as a toast.
                        if (LoginHelper.isLoginRequiredError(result.code, result.message)) {
                            LoginHelper.logout(this@RRPasswordActivity)
                        } else {
                            LoginHelper.showToast(result.message)
                        }
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    LoginHelper.showToast(e.toString())
                }
                // Runs after the try/catch, even on failure or a non-200 code, and syncs the
                // fingerprint switch with the stored "isHand" flag (default false).
                needClickHand = findViewById<Switch>(R.id.sw_hand).isChecked == (SharedPreUtils.getInstance().getParam("isHand", false) as Boolean)
                findViewById<Switch>(R.id.sw_hand).isChecked=(SharedPreUtils.getInstance().getParam("isHand", false) as Boolean)
            }
        } else {
            dismissProgressDialog()
            LoginHelper.showToast("网络连接失败")
        }
    }


    override fun initView(bundle: Bundle?) {
        EventBus.getDefault().register(this)
        StatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, false)
        findViewById<ImageView>(R.id.iv_back).onClick {
            finish()
        }
        val fingerprintManager: FingerprintManager? = getSystemService(FingerprintManager::class.java)

        findViewById<Switch>(R.id.sw_privacy).onCheckedChange { buttonView, isChecked ->
            if (needClick) {
                if (isSet) {
                    var intent = Intent(this@RRPasswordActivity, RRNumberPassActivity::class.java)
                    // Passes the state from before the toggle, the inverse of the new isChecked.
                    intent.putExtra("isChecked", !isChecked)
                    startActivity(intent)
                    needClick=false
                } else {
                    // A dialog that is already showing is reused; otherwise a new one is built
                    // with an empty phone.
                    if (phoneDialog == null || phoneDialog?.isShowing == false) {
                        phoneDialog = RRPhoneDialog(
                            this@RRPasswordActivity,
                            "请先设置安全手机，以便忘记隐私密码时可进行重置",
                            ""
                        )
                    }
                    phoneDialog?.show()
                    // The flag is cleared before unchecking, so the listener call caused by the
                    // next line only resets it.
                    needClick=false
                    findViewById<Switch>(R.id.sw_privacy).isChecked = false
                }
            }else{
                // A skipped change re-arms the listener for the next user toggle.
                needClick=true
            }
        }
        findViewById<Switch>(R.id.sw_hand).onCheckedChange { buttonView, isChecked ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(needClickHand){
                // Checks run in order: no manager, no hardware, no enrolled fingerprints, privacy
                // switch off. Each one turns the switch off, toasts and returns without saving.
                if (fingerprintManager == null) {
                    LoginHelper.showToast("该设备暂不支持指纹功能")
                    findViewById<Switch>(R.id.sw_hand).isChecked = false
                    needClickHand=false
                    return@onCheckedChange

                }
                if (!fingerprintManager.isHardwareDetected) {
                    LoginHelper.showToast("该设备暂不支持指纹功能")
                    findViewById<Switch>(R.id.sw_hand).isChecked = false
                    needClickHand=false
                    return@onCheckedChange
                }
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    findViewById<Switch>(R.id.sw_hand).isChecked = false
                    needClickHand=false
                    LoginHelper.showToast("请先给此设备添加指纹")
                    return@onCheckedChange
                }
                // Fingerprint needs the privacy switch on, so it can fall back to the privacy
                // password.
                if (!findViewById<Switch>(R.id.sw_privacy).isChecked) {
                    needClickHand=false
                    findViewById<Switch>(R.id.sw_hand).isChecked = false
                    LoginHelper.showToast("请先开启隐私密码，以便指纹验证失败可用隐私密码验证")
                    return@onCheckedChange
                }
                // Reached only after every check passes, and it saves both on and off states.
                SharedPreUtils.getInstance().setParam("isHand", isChecked)
                }else{
                    needClickHand=true
                }
            }
        }
        // Both branches build a new dialog with the same text and the last loaded phone, which is
        // empty until a load succeeds.
        findViewById<ConstraintLayout>(R.id.cl_phone).onClick {
            if (isSet) {
                phoneDialog = RRPhoneDialog(
                    this@RRPasswordActivity,
                    "安全手机用于忘记隐私密码时可进行重置操作",
                    phone
                )
                if (phoneDialog?.isShowing == false)
                    phoneDialog?.show()
            } else {
                phoneDialog =
                    RRPhoneDialog(this@RRPasswordActivity, "安全手机用于忘记隐私密码时可进行重置操作", phone)
                if (phoneDialog?.isShowing == false)
                    phoneDialog?.show()
            }
        }

    }

    override fun initData() {
        refreshUser()
        // The switch listener uses its own local manager from initView, not this field.
        mFingerprintManager =
            getSystemService(FingerprintManager::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(messageEvent: RRFromLoginMsg) {
        // Tag 1 reloads everything from the server.
        if(messageEvent.tag==1){
            refreshUser()
        }else if(messageEvent.tag==2){
            // Tag 2 clears the password both here and in storage, and forces fingerprint off.
            privacyPassword=""
            needClick=true
            // The flag is set so only a real change is skipped. If the switch is on, the flag
            // becomes false, and unchecking fires the listener, which resets it. If the switch is
            // off, no listener fires and the flag stays true.
            needClickHand=!findViewById<Switch>(R.id.sw_hand).isChecked
            findViewById<Switch>(R.id.sw_hand).isChecked = false
            SharedPreUtils.getInstance().setParam("pass",privacyPassword)
            SharedPreUtils.getInstance().setParam("isHand", false)
        }else if(messageEvent.tag==3){
            // Tag 3 resyncs the fingerprint switch with the stored flag, using the same skip-once
            // rule as refreshUser.
            needClickHand = findViewById<Switch>(R.id.sw_hand).isChecked == (SharedPreUtils.getInstance().getParam("isHand", false) as Boolean)
            findViewById<Switch>(R.id.sw_hand).isChecked=(SharedPreUtils.getInstance().getParam("isHand", false) as Boolean)
        }
    }

}
