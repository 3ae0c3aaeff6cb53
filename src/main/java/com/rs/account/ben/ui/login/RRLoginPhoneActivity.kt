/*
 * Runs sign-in by phone number plus SMS code, with an optional WeChat authorization path. Text
 * watchers on the phone and code fields re-evaluate the login button. The get-code click asks the
 * view model for an SMS and starts a one-second countdown on the main-thread handler, and the
 * login click hands the phone and code to the view model. A non-null user from the view model, or
 * a user event tagged 11 or 12 on EventBus, ends the same way: a RRFromLoginMsg carrying fromTag
 * is posted, the JVerification auth page is dismissed and the screen finishes.
 */
package com.rs.account.ben.ui.login

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jiguang.verifysdk.api.JVerificationInterface

import com.rs.account.ben.R
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.bean.RRUserBeanMsg
import com.rs.account.ben.ui.base.BaseVMActivity
import com.rs.account.ben.ui.wb.RRWebHelper
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.isInternetAvailable
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.SPUtils
import com.rs.account.ben.util.SpanUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.vm.RRLoginViewModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import androidx.lifecycle.Observer

import org.koin.androidx.viewmodel.ext.android.getViewModel

import app.login.verify.LoginHelper
import app.login.verify.UserSession

/**
 * 手机号+验证码登录
 */
class RRLoginPhoneActivity : BaseVMActivity<RRLoginViewModel>() {
    /**
     * Read from the launching intent, defaulting to 0. The value 2 pre-selects the agreement box
     * and hides ll_bottom; any other value shows ll_bottom.
     */
    var isShowWx = 0
    /**
     * Login source read from the intent, defaulting to 1. It is recorded through LoginHelper
     * before WeChat auth and carried in every RRFromLoginMsg this screen posts.
     */
    var fromTag = 1
    val TIME_MESSAGE = 1
    /**
     * Seconds left on the resend countdown. It is reset to 60 on each accepted get-code click and
     * decremented before it is displayed, so the first label reads 59s.
     */
    var time = 60
    /**
     * Gates the get-code request. It is true before any request and again once the countdown
     * reaches zero, and false while ticks are still pending.
     */
    var canSMS = true
    /**
     * Bound to the main looper so ticks can update views directly. Each TIME_MESSAGE tick
     * decrements time and, while time stays positive, posts the next tick one second later.
     * Starting from 60, that gives 59 labelled ticks before the label resets on the 60th.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == TIME_MESSAGE) {
                time--
                if (time > 0) {
                    canSMS = false
                    sendEmptyMessageDelayed(TIME_MESSAGE, 1000)
                    findViewById<TextView>(R.id.tv_get_sms).setText("重新获取（${time}s）")
                    findViewById<TextView>(R.id.tv_get_sms).setTextColor(Color.parseColor("#999999"))
                } else {
                    canSMS = true
                    // Clears any queued ticks so the countdown stops at zero instead of going
                    // negative.
                    removeCallbacksAndMessages(null)
                    findViewById<TextView>(R.id.tv_get_sms).setText("重新获取")
                    findViewById<TextView>(R.id.tv_get_sms).setTextColor(resources.getColor(R.color.colorPrimary))
                }
            }
        }
    }

    /**
     * The button is enabled only for an 11-character valid phone number and a 4-character code,
     * both trimmed, as the click handlers check and send them.
     */
    private fun checkBtnEable(){
        // Example: a phone field holding " 13800000000 " trims to 11 characters and then depends
        // on LoginHelper.isValidPhoneNumber. A code of "123" keeps the button disabled until a
        // fourth character is typed.
        if(findViewById<EditText>(R.id.et_phone).text.toString().trim().length == 11
            && LoginHelper.isValidPhoneNumber(findViewById<EditText>(R.id.et_phone).text.toString().trim())
            && findViewById<EditText>(R.id.et_sms).text.toString().trim().length == 4){
            findViewById<TextView>(R.id.tv_btn).isEnabled = true
        }else{
            findViewById<TextView>(R.id.tv_btn).isEnabled = false
        }
    }

    /**
     * Shows a toast when the agreement image is not selected and returns its selected state.
     * Callers return early on false, so no WeChat or login request is sent.
     */
    fun checkAgree():Boolean{
        if (!findViewById<ImageView>(R.id.iv_select_agree).isSelected) {
            LoginHelper.showShort("登录需要同意用户协议")
        }
        return findViewById<ImageView>(R.id.iv_select_agree).isSelected
    }

    override fun initVM(): RRLoginViewModel = getViewModel()

    override fun setLayoutId(): Int = R.layout.activity_login_phone

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this)
        // Paired with the unregister in onDestroy; EventBus keeps a reference to registered
        // subscribers until then.
        EventBus.getDefault().register(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        fromTag = intent.getIntExtra("fromTag", 1)
        isShowWx = intent.getIntExtra("isShowWx", 0)
        // Starts unselected so the user must tap to agree, unless isShowWx is 2 just below.
        findViewById<ImageView>(R.id.iv_select_agree).isSelected = false
        if (isShowWx == 2) {
            findViewById<ImageView>(R.id.iv_select_agree).isSelected = true
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        }
        // Builds the agreement line with two clickable spans. Each span opens RRWebHelper with its
        // own key, user_agreement or privacy_agreement, and draws in the accent colour without an
        // underline.
        SpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
                .append("登录即表示同意")
                .append("《用户协议》")
                .setForegroundColor(Color.parseColor("#FF9E71FF"))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        //隐私协议 privacy_agreement 用户协议 user_agreement
                        RRWebHelper.showWeb(this@RRLoginPhoneActivity, "user_agreement", "用户协议", 1)
                    }

                    override fun updateDrawState(textPaint: TextPaint) {
                        super.updateDrawState(textPaint)
                        // 设置颜色，去掉下划线
                        textPaint.color = Color.parseColor("#FF9E71FF");
                        textPaint.isUnderlineText = false
                    }
                })
                .append("和")
                .append("《隐私政策》")
                .setForegroundColor(Color.parseColor("#FF9E71FF"))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        RRWebHelper.showWeb(this@RRLoginPhoneActivity, "privacy_agreement", "隐私协议", 1)
                    }

                    override fun updateDrawState(textPaint: TextPaint) {
                        super.updateDrawState(textPaint)
                        // 设置颜色，去掉下划线
                        textPaint.color = Color.parseColor("#FF9E71FF");
                        textPaint.isUnderlineText = false
                    }
                })
                .create()
        // Double-click-guarded WeChat login. It requires agreement and an installed client,
        // records fromTag, then sends a SendAuth request with the userinfo scope. Nothing in this
        // class handles the reply.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_login_weixin), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (!checkAgree()) return
                val api = WXAPIFactory.createWXAPI(this@RRLoginPhoneActivity, "YOUR_WX_APP_ID", true)
                if (!api.isWXAppInstalled) {
                    LoginHelper.showShort("请安装微信客户端")
                } else {
                    //记录登录来源
                    LoginHelper.setCurrentFromTag(fromTag)
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "wx_login_clear"
                    api.sendReq(req)
                }
            }
        })

        findViewById<ImageView>(R.id.iv_select_agree).setOnClickListener {
            findViewById<ImageView>(R.id.iv_select_agree).isSelected = !findViewById<ImageView>(
                    R.id.iv_select_agree
            ).isSelected
        }
        // Get-code click. It checks connectivity, then the 11-character valid number. The request
        // only goes out while canSMS is true; otherwise the click is ignored without a message.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_get_sms), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (!isInternetAvailable()) {
                    LoginHelper.showShort("网络连接失败")
                    return
                }
                if (findViewById<EditText>(R.id.et_phone).text.toString().trim().length == 11
                        && LoginHelper.isValidPhoneNumber(findViewById<EditText>(R.id.et_phone).text.toString().trim())) {
                    //发送验证码
                    if (canSMS) {
                        val params: MutableMap<String, Any> = mutableMapOf()
                        params.put("phoneNumber", findViewById<EditText>(R.id.et_phone).text.toString().trim())
                        getMViewModel().getSMS(params)
                        // Restarting at 60 and posting an immediate tick starts the handler
                        // countdown. That first tick shows 59s and sets canSMS to false.
                        time = 60
                        handler.sendEmptyMessage(TIME_MESSAGE)
                        // Moves focus to the code field so the user can type the received code
                        // straight away.
                        findViewById<EditText>(R.id.et_sms).requestFocus()
                    }
                } else {
                    LoginHelper.showShort("请输入正确的手机号码")
                }
            }
        })
        // Login click. It adds the agreement check, then re-validates both fields at click time in
        // the same order as checkBtnEable, with a toast for each failure. It sends phoneNumber and
        // code to the view model, whose user result is handled in startObserve.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_btn), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (!checkAgree()) return
                // 登录接口
                if (findViewById<EditText>(R.id.et_phone).text.toString().trim().length != 11 || !LoginHelper.isValidPhoneNumber(findViewById<EditText>(R.id.et_phone).text.toString().trim())) {
                    LoginHelper.showShort("请输入正确的手机号码")
                    return
                }
                if (findViewById<EditText>(R.id.et_sms).text.toString().trim().length != 4) {
                    LoginHelper.showShort("请输入正确的验证码")
                    return
                }
                val params: MutableMap<String, Any> = mutableMapOf()
                params.put("phoneNumber", findViewById<EditText>(R.id.et_phone).text.toString().trim())
                params.put("code", findViewById<EditText>(R.id.et_sms).text.toString().trim())
                getMViewModel().login(params)
            }
        })

        // Both watchers call checkBtnEable on every edit, so the button state follows whichever
        // field changes.
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkBtnEable()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        findViewById<EditText>(R.id.et_sms).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkBtnEable()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    override fun initData() {
    }

    /**
     * User events tagged 11 and 12 close the screen exactly like a successful SMS login; any other
     * tag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(userBeanMsg: RRUserBeanMsg) {
        when (userBeanMsg.Tag) {
            11 -> {
                EventBus.getDefault().post(RRFromLoginMsg(fromTag))
                JVerificationInterface.dismissLoginAuthActivity(true) { _, _ -> }
                finish()
            }

            12 -> {
                EventBus.getDefault().post(RRFromLoginMsg(fromTag))
                JVerificationInterface.dismissLoginAuthActivity(true) { _, _ -> }
                finish()
            }
        }
    }

    /**
     * Any RRFromLoginMsg with tag 1 closes this screen, including the one this screen posts itself
     * when fromTag is 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromLoginMsg: RRFromLoginMsg) {
        when (fromLoginMsg.tag) {
            1 -> {
                finish()
            }
        }
    }

    override fun startObserve() {
        // On a non-null user, it stores the user in UserSession, the token in SPUtils and the
        // phone number in MmkvUtil. It then posts fromTag, dismisses the JVerification page and
        // finishes. Null results leave the screen open.
        getMViewModel().getUserResult().observe(this, Observer {
            if (it != null) {
                UserSession.getInstance().user = it
                SPUtils.getInstance().put("token", it.getToken())
                MmkvUtil.set("phone", it.getPhoneNumber())
                EventBus.getDefault().post(RRFromLoginMsg(fromTag))
                JVerificationInterface.dismissLoginAuthActivity(true) { _, _ -> }
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops EventBus from delivering further events to this finished
        // screen.
        EventBus.getDefault().unregister(this)
        // Drops the queued countdown ticks, which would otherwise keep touching this screen.
        handler.removeCallbacksAndMessages(null)
    }
}
