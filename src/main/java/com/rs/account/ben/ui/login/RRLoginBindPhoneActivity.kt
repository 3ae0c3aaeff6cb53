/*
 * Collects a phone number to bind and hands it to the SMS code screen. Each edit re-checks the
 * input, and the "get code" button is enabled only for 11 characters that LoginHelper accepts. A
 * click opens RRSMSActivity with the phone, wxLoginUuid and fromTag, then closes this screen. From
 * initView until onDestroy the activity listens on EventBus and closes when a RRFromLoginMsg with
 * tag 1 arrives.
 */
package com.rs.account.ben.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.login.verify.LoginHelper
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.StatusBarUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RRLoginBindPhoneActivity: BaseActivity() {

    /**
     * Empty when the launching intent has no "wxLoginUuid" extra; passed on unchanged to
     * RRSMSActivity.
     */
    private var wxLoginUuid = ""
    /**
     * Defaults to 1 when the extra is absent; passed on unchanged.
     */
    private var fromTag = 1
    override fun initView(savedInstanceState: Bundle?) {
        // 注册 EventBus
        EventBus.getDefault().register(this)
        val contentView: RelativeLayout = findViewById(R.id.rl_top)
        StatusBarUtil.setPaddingSmart(this, contentView)

        wxLoginUuid = intent.getStringExtra("wxLoginUuid") ?: ""
        fromTag = intent.getIntExtra("fromTag", 1)

        TextUtils.isEmpty(MmkvUtil.getString("phone"))

        // 监听手机号输入，验证是否符合条件
        val etPhone = findViewById<EditText>(R.id.et_phone)
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Runs on every edit, so the button follows the text: a 10-digit entry disables it,
            // and LoginHelper is consulted only once the length is 11.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 验证手机号是否正确
                if (s != null && s.length == 11 && LoginHelper.isValidPhoneNumber(s.toString())) {
                    val btnGetSms = findViewById<TextView>(R.id.tv_btn_get_sms)
                    btnGetSms.isEnabled = true
                } else {
                    val btnGetSms = findViewById<TextView>(R.id.tv_btn_get_sms)
                    btnGetSms.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // 点击“获取验证码”按钮时，跳转到下一步验证码界面
        val btnGetSms = findViewById<TextView>(R.id.tv_btn_get_sms)
        // The toast path is taken only when the text is not 11 characters and LoginHelper also
        // rejects it; otherwise the input is forwarded.
        btnGetSms.setOnClickListener {
            // 手机号长度不为 11 且格式不正确时提示
            if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 && !LoginHelper.isValidPhoneNumber(findViewById<EditText>(R.id.et_phone).text.toString())) {
                LoginHelper.showToast("请输入正确的手机号码")
                return@setOnClickListener
            }
            // 若有必要的校验通过，则跳转到验证码界面
            if(findViewById<EditText>(R.id.et_phone).text != null){
                val intent = Intent(this@RRLoginBindPhoneActivity, RRSMSActivity::class.java)
                intent.putExtra("phone", findViewById<EditText>(R.id.et_phone).text.toString())
                intent.putExtra("wxLoginUuid", wxLoginUuid)
                intent.putExtra("fromTag", fromTag)
                startActivity(intent)
                // Closing after the launch means returning from the SMS screen does not come back
                // here.
                finish()
            }
        }

        // 顶部返回箭头点击逻辑
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            finish()
        }
    }

    override fun initData() {

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_login_bind_phone
    }

    override fun onDestroy() {
        super.onDestroy()
        // 取消注册 EventBus
        EventBus.getDefault().unregister(this)
    }

    /**
     * 接收登录事件，tag 为 1 时关闭当前页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(jdFromLoginMsg: RRFromLoginMsg) {
        // Messages with any other tag are ignored and leave the screen open.
        if (jdFromLoginMsg.tag == 1) {
            //关闭登录
            finish()
        }
    }

}
