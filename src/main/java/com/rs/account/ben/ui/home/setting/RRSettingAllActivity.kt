/*
 * Builds the settings screen: it restores a push toggle from shared preferences, shows the
 * installed version name, and gives each row a tap handler through RxUtils.doubleClick. Most
 * handlers log an analytics event with MobclickAgent, then open another activity or a web page
 * through RRWebHelper. The version row sends an update request on an IO coroutine, compares the
 * server version with the installed one, and then shows either a DownloadDialog on the main thread
 * or a toast. The layout id, the status bar setup and the view wiring are supplied as overrides of
 * BaseActivity.
 */
package com.rs.account.ben.ui.home.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.RRUpdateInfoBean
import com.rs.account.ben.bean.RRUpdateRequest
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.ui.mine.RRFeedbackActivity
import com.rs.account.ben.ui.mine.RRProtectActivity
import com.rs.account.ben.ui.wb.RRWebHelper
import com.rs.account.ben.util.AppSizeUtils
import com.rs.account.ben.util.AppUtils
import com.rs.account.ben.util.ChannelUtil
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.SharedPreUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import app.dialog.DownloadDialog
import app.login.verify.LoginHelper
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange as bindCheckChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RRSettingAllActivity : BaseActivity() {


    override fun initData() {
        val ivSwitch = findViewById<CheckBox>(R.id.iv_switch)
        // The value is read under the key "isPush" with false as the default, so a first launch
        // shows the toggle off. The cast assumes that getParam returns a Boolean when given a
        // Boolean default.
        ivSwitch.isChecked = SharedPreUtils.getInstance().getParam("isPush", false) as Boolean
        // The listener is attached after isChecked is restored, so restoring the saved state
        // writes nothing back. Every later change is saved at once under the same key.
        ivSwitch.bindCheckChange { _, isChecked ->
            SharedPreUtils.getInstance().setParam("isPush", isChecked)
        }
        // Flags 0 asks for no extra package sections, and only versionName is used.
        val packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0)
        val tvCode = findViewById<TextView>(R.id.tv_code)
        tvCode.text = packageInfo.versionName

        // The permissions row is hidden, so the handler registered for it below has nothing
        // visible to tap.
        findViewById<ConstraintLayout>(R.id.cl_permissions).visibility = View.GONE
        // The handler builds the request from a fixed appSource, the channel reported by
        // ChannelUtil and the configKey of the version config. It starts a request only when
        // isInternetAvailable reports a connection.
        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_version), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@RRSettingAllActivity, "jcgx")
                var request = RRUpdateRequest()
                request.appSource = "ybjz"
                request.channelName = ChannelUtil.getChannel(this@RRSettingAllActivity)
                request.configKey = "version_message_info"
                if (isInternetAvailable()) {
                    // The request runs on Dispatchers.IO in a scope not tied to this activity. The
                    // Job is kept in updateJob, and each tap replaces the reference held there.
                    updateJob = CoroutineScope(Dispatchers.IO).launch {
                        try {
                            val response = RRRetrofitClient(1).service.getUpdate(request)
                            // Only a 200 code with a body counts as success. Any other response is
                            // checked for a login-required error, which logs the user out, and
                            // otherwise falls back to the latest-version toast.
                            if (response.code == 200 && response.data != null) {
                                val data = response.data
                                if (!data.configValue.isNullOrEmpty()) {
                                    // configValue is itself a JSON string, so it is decoded a
                                    // second time into RRUpdateInfoBean. Malformed JSON throws
                                    // here and ends in the catch below.
                                    val bean = Gson().fromJson(data.configValue, RRUpdateInfoBean::class.java)
                                    // Any status other than 1 is treated as no update being
                                    // offered.
                                    if (data.status == 1) {
                                        // When status is 1 but versionId is missing, this branch
                                        // ends with no dialog and no toast.
                                        if (bean?.versionId != null) {
                                            var versionName = AppUtils.getAppVersionName()
                                            var serverVersion = bean.versionId!!
                                            // A true result from AppSizeUtils.isUpdata, given the
                                            // installed name and the server versionId, is the only
                                            // path to the download dialog.
                                            if (AppSizeUtils.isUpdata(versionName, serverVersion)) {
                                                // versionBody, downloadUrl and mustUpdate are
                                                // asserted non-null. If one is missing, the
                                                // resulting exception is caught below and shown as
                                                // the "already latest" toast.
                                                // A Dialog needs the main thread.
                                                withContext(Dispatchers.Main) {
                                                    versionDialog = DownloadDialog(
                                                        this@RRSettingAllActivity,
                                                        bean.versionId!!,
                                                        bean.versionBody!!,
                                                        bean.downloadUrl!!,
                                                        bean.mustUpdate!!
                                                    )
                                                    versionDialog!!.show()
                                                }
                                            } else {
                                                LoginHelper.showToast("您已是最新版本")
                                            }
                                        }
                                    } else {
                                        LoginHelper.showToast("您已是最新版本")
                                    }
                                } else {
                                    // This branch is reached when the body has an empty
                                    // configValue. The code is 200 here, so the login check
                                    // receives 200 together with the server message.
                                    if (LoginHelper.isLoginRequiredError(response.code, response.message)) {
                                        LoginHelper.logout(this@RRSettingAllActivity)
                                    } else {
                                        LoginHelper.showToast("您已是最新版本")
                                    }
                                }
                            } else {
                                if (LoginHelper.isLoginRequiredError(response.code, response.message)) {
                                    LoginHelper.logout(this@RRSettingAllActivity)
                                } else {
                                    LoginHelper.showToast("您已是最新版本")
                                }
                            }
                        } catch (e: Exception) {
                            LoginHelper.showToast("您已是最新版本")
                        }
                    }
                } else {
                    // When offline, no coroutine is started and updateJob keeps its previous
                    // value.
                    LoginHelper.showToast("网络连接失败")
                }
            }
        })


        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_permissions), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@RRSettingAllActivity, "protect")
                startActivity(Intent(this@RRSettingAllActivity, RRProtectActivity::class.java))
            }
        })

        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_pass), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The password screen requires a login. Its analytics event is sent after
                // startActivity, and only for logged-in users.
                if (LoginHelper.isLoggedIn()) {
                    startActivity(Intent(this@RRSettingAllActivity, RRPasswordActivity::class.java))
                    MobclickAgent.onEvent(this@RRSettingAllActivity, "password")
                } else {
                    LoginHelper.showToast("请先登录")
                }
            }
        })

        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_help), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@RRSettingAllActivity, "help")

                // The help row passes a full page address and mode 3. The agreement rows below
                // pass a key string and 0, and the SDK and information-list rows leave out the
                // last argument.
                RRWebHelper.showWeb(this@RRSettingAllActivity, "https://h5.docs.example/agreement/help.html", "帮助", 3)
            }
        })

        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_opinion), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@RRSettingAllActivity, "feedback")
                startActivity(Intent(this@RRSettingAllActivity, RRFeedbackActivity::class.java))
            }
        })

        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.rl_xy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@RRSettingAllActivity, "user_agreement")
                RRWebHelper.showWeb(this@RRSettingAllActivity, "user_agreement", "用户协议", 0)
            }
        })

        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_privacy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@RRSettingAllActivity, "privacy")
                RRWebHelper.showWeb(this@RRSettingAllActivity, "privacy_agreement", "隐私协议", 0)
            }
        })


        // Unlike the rows above, this row and the next send no analytics event.
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_sdk), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showWeb(this@RRSettingAllActivity, "sdk_list_agreement", "第三方SDK列表")
            }
        })

        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_detailed), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showWeb(this@RRSettingAllActivity, "detailed_list_agreement", "收集个人信息明示清单")
            }
        })

        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_back), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
    }

    /**
     * Holds the Job of the most recent update request. It stays null until the version row is
     * tapped while online.
     */
    var updateJob: Job? = null
    /**
     * Holds the last DownloadDialog shown, and each new dialog replaces the reference. It is only
     * assigned inside the withContext(Dispatchers.Main) block.
     */
    private var versionDialog: DownloadDialog? = null
    override fun initView(savedInstanceState: Bundle?) {
        // Pads the top bar below the status bar, and darkMode false sets the status bar's content
        // style for this screen.
        StatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, false)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_setting_all
    }
}
