/*
 * Shows a final confirmation screen for deleting the user's account, and on success wipes all
 * local login state. initView styles the status bar area and builds the warning text; initData
 * wires the buttons. Back and abandon just close the screen, while confirm opens a LogoutDialog.
 * Only that dialog's sure callback, when the network is available, starts a Main-dispatcher
 * coroutine that calls postLogoutAccount. The coroutine's Job is kept in logoutJob so onDestroy
 * can cancel it.
 */
package com.rs.account.ben.ui.home.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.dialog.LogoutDialog
import app.login.verify.LoginHelper
import app.login.verify.UserSession
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.SPUtils
import com.rs.account.ben.util.SharedPreUtils
import com.rs.account.ben.util.SpanUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**注销账户
 */
class RRLogoutAccount2Activity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_logout_account2
    }

    override fun initView(savedInstanceState: Bundle?) {
       StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        StatusBarUtil.darkMode(this, true)
        // The red hint icon is appended before the text, so it renders inline at the start of the
        // warning paragraph.
        SpanUtils.with(findViewById<TextView>(R.id.tv_hint))
            .appendImage(R.mipmap.ic_red_hint)
            .append("为防止误操作，请再次确认是否注销账号并确 认注销后的影响。在此善意提醒，注销账号为不可恢复的操作，建议在最终确定注销前自行备份本账号相 关的所有信息，并请再次确认与账号相关的所有服务均已进行妥善处理。注销账号后将无法再使用本账号，也将无法找回您记账账户中任何内容或信息(即使你使用相同的手机号码或微信再次注册并使用简单记账)包括但不限于:")
            .create()
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_abandon).setOnClickListener {
            finish()
        }
        // The confirm button does not send the request itself; it only opens the dialog, so
        // deletion needs a second, explicit confirmation.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_sure), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val logoutDialog = LogoutDialog(this@RRLogoutAccount2Activity)
                logoutDialog.setOnSureClickListener(object : LogoutDialog.OnSureClickListener {
                    override fun sure() {
                        // When offline, no request is made and only a failure toast is shown.
                        if (isInternetAvailable()) {
                            MobclickAgent.onEvent(this@RRLogoutAccount2Activity, "logoutAccount")
                            // A missing token comes back as an empty string and is still sent to
                            // the server.
                            val token = SPUtils.getInstance().getString("token", "")
                            // The job is stored in logoutJob so onDestroy can cancel it; a request
                            // still running when the screen closes would otherwise go on to touch
                            // a finished activity.
                            logoutJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    val apiResult = RRRetrofitClient(1).service.postLogoutAccount(token)
                                    dismissProgressDialog()
                                    // On success, every local trace of the login is cleared:
                                    // phone, token, session user and all SharedPreUtils data. The
                                    // RRFromLoginMsg(-1) event lets other subscribers react,
                                    // result code 1000 goes back to the caller, and the screen
                                    // closes.
                                    if (apiResult.code == 200) {
                                        LoginHelper.showToast("注销账户成功")
                                        MmkvUtil.set("phone", "")
                                        SPUtils.getInstance().put("token", "")
                                        UserSession.getInstance().user = null
                                        EventBus.getDefault().post(RRFromLoginMsg(-1))
                                        SharedPreUtils.getInstance().clearAllData()
                                        setResult(1000, intent)
                                        LoginHelper.refreshUserBean()
                                        finish()
                                    } else if (LoginHelper.isLoginRequiredError(apiResult.code, apiResult.message)) {
                                        LoginHelper.logout(this@RRLogoutAccount2Activity)
                                    } else {
                                        LoginHelper.showToast(apiResult.message)
                                    }
                                } catch (e: Exception) {
                                    // Cancellation is rethrown so that a cancel from onDestroy
                                    // ends the coroutine quietly instead of showing its text as an
                                    // error toast.
                                    if (e is CancellationException) throw e
                                    dismissProgressDialog()
                                    LoginHelper.showToast(e.toString())
                                }
                            }
                        } else {
                            dismissProgressDialog()
                            LoginHelper.showToast("网络连接失败")
                        }
                    }
                })
                logoutDialog.show()
            }
        })
    }
    /**
     * Stays null until the first confirmed request. A later confirm replaces the reference, so
     * only the newest job is cancelled.
     */
    var logoutJob: Job? = null
    override fun onDestroy() {
        super.onDestroy()
        logoutJob?.cancel()
    }
}
