/*
 * Shows a dialog where the user enters a phone number, requests an SMS code and then submits the
 * number and code to bind the phone. The init method fills in the fields and wires both buttons
 * and the phone field's text watcher. The send button checks the number, asks RemoteDataSource for
 * a code and starts a one-second countdown run by the handler. The confirm button sends mobile and
 * verifyCode through the Retrofit setPhone call on an IO coroutine. The countdown field is shared
 * by the send click, which resets it, and the handler, which decrements it; dismissing the dialog
 * clears pending ticks.
 */
package app.dialog

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.rs.account.ben.R
import com.rs.account.ben.api.RRApiService
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.bean.RRSettingSecureBean
import com.rs.account.ben.repository.datasource.RemoteDataSource
import com.rs.account.ben.util.isInternetAvailable
import app.login.verify.LoginHelper
import app.view.setOnViewClick
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * message fills tv_msg; phone pre-fills ed_phone and is reused as its hint.
 */
class RRPhoneDialog(val context: Activity, private var message: String, private var phone: String) : BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.rr_account_dialog_phone
    }

    val COUNTDOWN_WHAT = 1
    /**
     * Reset to 60 on each send; the handler decrements before checking, so the label runs from 59S
     * down to 1S, and the button is re-enabled on the 60th tick.
     */
    var countdown = 60

    /**
     * Bound to the main looper so the label and enabled-state updates run on the UI thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                COUNTDOWN_WHAT -> {
                    countdown--
                    if (countdown > 0) {
                        setResendEnabled(false)
                        // Each tick queues the next one only while countdown is still positive, so
                        // the chain stops by itself at zero.
                        sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000)
                        findViewById<TextView>(R.id.tv_send).text = "${countdown}S后重新发送"
                        findViewById<TextView>(R.id.tv_send).isEnabled = false
                    } else {
                        setResendEnabled(true)
                        removeCallbacksAndMessages(null)
                        findViewById<TextView>(R.id.tv_send).text = "重新获取验证码"
                        findViewById<TextView>(R.id.tv_send).isEnabled = true
                    }
                }
            }
        }
    }

    fun setResendEnabled(enabled: Boolean) {
    }

    override fun init() {
        // Tapping outside the dialog closes it; closing it drops any pending countdown messages.
        setCanceledOnTouchOutside(true)
        setOnDismissListener { handler.removeCallbacksAndMessages(null) }
        // The field text gets the original phone value before the substitution below, so only the
        // hint ever shows the prompt.
        findViewById<EditText>(R.id.ed_phone).setText(phone)
        if (phone.isEmpty() || phone == "未设置") {
            phone = "请输入手机号"
        }
        findViewById<EditText>(R.id.ed_phone).hint = phone
        findViewById<TextView>(R.id.tv_msg).text = message
        setOnViewClick(findViewById<TextView>(R.id.tv_send)) {

            // Requires exactly 11 characters and a pass from LoginHelper.isValidPhoneNumber;
            // otherwise a toast is shown and neither the code request nor the countdown starts.
            if (findViewById<EditText>(R.id.ed_phone).text.toString().length != 11 || !LoginHelper.isValidPhoneNumber(findViewById<EditText>(R.id.ed_phone).text.toString())) {
                LoginHelper.showToast("请输入正确的手机号码")
                return@setOnViewClick
            }

            // 发送验证码请求
            var params: MutableMap<String, Any> = HashMap()
            params["phoneNumber"] = findViewById<EditText>(R.id.ed_phone).text.toString()
            val dataSource = RemoteDataSource()
            dataSource.requestCode(params)
            countdown = 60
            // The first tick is handled at once, which disables tv_send right after the tap.
            handler.sendEmptyMessage(COUNTDOWN_WHAT)
        }

        setOnViewClick(findViewById<TextView>(R.id.btn_confirm)) {
            // 确定按钮逻辑
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.ed_phone)?.text)) return@setOnViewClick
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.ed_code)?.text)) return@setOnViewClick
            //setPhone
            if (isInternetAvailable()) {
                // A new scope is created for every tap, so repeated taps start independent
                // requests.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val setSecureBean = RRSettingSecureBean()
                        setSecureBean.mobile = findViewById<EditText>(R.id.ed_phone).text.toString()
                        setSecureBean.verifyCode = findViewById<EditText>(R.id.ed_code).text.toString()
                        // 创建 Retrofit 客户端并执行请求
                        val retrofitInstance = RRRetrofitClient(1)
                        val apiInterface: RRApiService = retrofitInstance.getService()
                        val responseBody = apiInterface.setPhone(setSecureBean)

                        // Only code 200 counts as success: the dialog closes and RRFromLoginMsg(1)
                        // is posted on the default EventBus.
                        if (responseBody.code == 200) {
                            dismiss()
                            EventBus.getDefault().post(RRFromLoginMsg(1))
                        } else {
                            // 检查是否需要重新登录
                            if (LoginHelper.isLoginRequiredError(responseBody.code, responseBody.message)) {
                                LoginHelper.logout(context)
                            } else {
                                LoginHelper.showToast(responseBody.message)
                            }
                        }
                    } catch (e: Exception) {
                        // 处理网络请求错误
                        LoginHelper.showToast(e.toString())
                    }
                }
            } else {
                // Connectivity is checked before launching, so no request is made while offline.
                LoginHelper.showToast("网络连接失败")
            }
        }

        findViewById<EditText>(R.id.ed_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 更新 hint
                findViewById<EditText>(R.id.ed_phone).hint = ""
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun getDimAmount(): Float {
        // Dim level for the area behind the dialog.
        return 0.8f
    }

    override fun getEnterAnimation(): Nothing? {
        return null
    }

    override fun getTitleView(): Nothing? {
        return null
    }
}
