/*
 * Binds a phone number to a WeChat login uuid by SMS code. On launch it asks the view model to
 * send a code and starts a main-thread countdown that gates the resend button. When every digit is
 * entered it sends the code, phone and uuid on an IO coroutine. On success it stores the user,
 * token and phone, closes the JVerification auth page, posts RRFromLoginMsg with fromTag and
 * finishes. EventBus registration in initView is paired with unregistration in onDestroy.
 */
package com.rs.account.ben.ui.login

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.bean.RRUserBeanMsg
import com.rs.account.ben.bean.RRWxAuthBindMobileRequest
import com.rs.account.ben.ui.base.BaseVMActivity
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.SPUtils
import com.rs.account.ben.util.SpanUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.isInternetAvailable
import com.rs.account.ben.view.sms.VerifyCodeView
import com.rs.account.ben.vm.RRLoginViewModel
import app.login.verify.UserSession
import app.login.verify.LoginHelper.isLoginRequiredError
import app.login.verify.LoginHelper.logout
import app.login.verify.LoginHelper.click as setOnViewClick
import app.login.verify.LoginHelper.showToast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 用於綁定手機號
 */
class RRSMSActivity : BaseVMActivity<RRLoginViewModel>() {

    /**
     * Allows a resend tap only after the countdown reaches zero; it stays false while ticks are
     * pending.
     */
    var canSMS = false
    /**
     * Kept so onDestroy can cancel an in-flight bind request.
     */
    private var bindJob: Job? = null

    var phone = ""
    var wxLoginUuid = ""
    val TIME_MESSAGE = 1
    /**
     * Seconds left before a resend is allowed; getSMS resets it to 60.
     */
    var time = 60
    private var fromTag = 1  // 从哪个页面跳转过来

    // 倒计时
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == TIME_MESSAGE) {
                // Each tick decrements first. Starting from 60, the first tick shows "59S后重新发送",
                // and the 60th tick reaches 0 and enables resend.
                time--
                if (time > 0) {
                    canSMS = false
                    // Schedules the next tick one second later, so the countdown runs as a chain
                    // of single delayed messages.
                    sendEmptyMessageDelayed(TIME_MESSAGE, 1000)
                    findViewById<TextView>(R.id.tv_sms_time).text =
                        "${time}S后重新发送"
                    findViewById<TextView>(R.id.tv_sms_time)
                        .setTextColor(Color.parseColor("#999999"))
                } else {
                    canSMS = true
                    // Clears any pending ticks so the countdown stops at zero.
                    removeCallbacksAndMessages(null)
                    findViewById<TextView>(R.id.tv_sms_time).text = "重新获取验证码"
                    findViewById<TextView>(R.id.tv_sms_time)
                        .setTextColor(Color.parseColor("#286FFF"))
                }
            }
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_sms

    override fun startObserve() {}

    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        // Missing extras become empty strings, and fromTag defaults to 1.
        phone = intent.getStringExtra("phone") ?: ""
        wxLoginUuid = intent.getStringExtra("wxLoginUuid") ?: ""
        fromTag = intent.getIntExtra("fromTag", 1)

        // Requests the first code and starts the countdown without any tap.
        getSMS()
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))

        // Shows the phone number with a fixed +86 prefix.
        SpanUtils.with(findViewById(R.id.tv_phone)).append("验证码已发送至 ")
            .append("+86 $phone").setForegroundColor(Color.parseColor("#286FFF")).create()
        findViewById<VerifyCodeView>(R.id.et_sms)
            .setOnAllFilledListener(object : VerifyCodeView.OnAllFilledListener {
                override fun onAllFilled(s: String) {
                    // Submits as soon as the last digit is filled in; there is no separate confirm
                    // button.
                    checkSMS(s)
                }
            })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_sms_time).setOnViewClick {
            // Ignores taps while the countdown is running.
            if (canSMS) getSMS()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        bindJob?.cancel()
        // Drops the queued countdown ticks, which would otherwise keep touching this screen.
        handler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: RRUserBeanMsg) {
        // Provides a @Subscribe method for the EventBus registration in initView; the body only
        // reads the tag.
        msg.tag
    }

    override fun initVM(): RRLoginViewModel {
        return getViewModel(RRLoginViewModel::class)
    }

    fun checkSMS(code: String) {
        val map: MutableMap<String, Any> = mutableMapOf()
        // Sent as the map argument to wxAuthBindMobile, alongside the request body.
        map["reqAppSource"] = "ybjz"
        
        val wxAuthBindMobileRequest = RRWxAuthBindMobileRequest()
        wxAuthBindMobileRequest.verifyCode = code
        wxAuthBindMobileRequest.mobile = phone
        wxAuthBindMobileRequest.uuid = wxLoginUuid

        // Nothing is sent while offline; only the toast below is shown.
        if (isInternetAvailable()) {
            bindJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = RRRetrofitClient(1).getService().wxAuthBindMobile(map, wxAuthBindMobileRequest)
                    // Success needs both code 200 and non-null data; the token read on the next
                    // lines depends on this check.
                    if (response.code == 200 && response.data != null) {
                        // 登录成功，设置用户信息
                        UserSession.getInstance().user = response.data
                        // The token goes to SPUtils and the phone to MmkvUtil, so these are two
                        // separate stores.
                        SPUtils.getInstance().put("token", response.data.token)
                        MmkvUtil.set("phone", phone)
                        
                        // Also closes the one-click login page, so the user returns past both
                        // screens.
                        JVerificationInterface.dismissLoginAuthActivity(true) { _, _ -> }
                        
                        // 发送登录成功事件
                        EventBus.getDefault().post(RRFromLoginMsg(fromTag))
                        finish()
                    } else {
                        // A login-required error logs the user out instead of showing the server
                        // message.
                        if (isLoginRequiredError(response.code, response.message)) {
                            logout(this@RRSMSActivity)
                        } else {
                            showToast(response.message)
                        }
                    }
                } catch (e: Exception) {
                    // A request cancelled in onDestroy is not an error to show.
                    if (e is CancellationException) throw e
                    showToast(e.toString())
                }
            }
        } else {
            showToast("网络连接失败")
        }
    }

    fun getSMS() {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["phoneNumber"] = this.phone
        mViewModel.getSMS(map)
        // Resets before the first tick so a resend restarts the countdown at the full 60 seconds.
        time = 60
        // Sent without a delay, so the first decrement and label update happen at once.
        handler.sendEmptyMessage(TIME_MESSAGE)
    }
}
