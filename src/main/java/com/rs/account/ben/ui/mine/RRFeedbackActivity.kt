/*
 * Collects the feedback text and an optional contact, checks them, and sends them to the view
 * model as an RRFeedbackBean. BaseVMActivity builds the view model and runs startObserve before
 * the layout exists, so the observer is already in place when the submit button is wired up in
 * initData. Any value posted to feedbackData ends the flow with a toast and finish().
 */
package com.rs.account.ben.ui.mine

import android.os.Bundle
import android.provider.Settings
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.login.verify.LoginHelper
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRFeedbackBean
import com.rs.account.ben.ui.base.BaseVMActivity
import com.rs.account.ben.util.AppUtils
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.isInternetAvailable
import com.rs.account.ben.vm.RRFeedbackViewModel

/**
 * 意见反馈 (opened from settings): sends the content and an optional contact through
 * [RRFeedbackViewModel.getFeedback]; when the server accepts it, thanks the user and closes.
 */
class RRFeedbackActivity : BaseVMActivity<RRFeedbackViewModel>() {

    override fun setLayoutId(): Int = R.layout.activity_feedback

    /**
     * Resolved through Koin and kept in this activity's ViewModelStore.
     */
    override fun initVM(): RRFeedbackViewModel = getViewModel(RRFeedbackViewModel::class)

    override fun startObserve() {
        // The emitted value is never read, so any emission, whatever its content, closes the
        // screen.
        mViewModel.feedbackData.observe(this) {
            LoginHelper.showToast("提交成功，感谢您的反馈")
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_submit), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Trimmed first, so text made only of spaces counts as empty and is refused.
                val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
                if (content.isEmpty()) {
                    LoginHelper.showToast("请输入反馈内容")
                    return
                }
                if (!isInternetAvailable()) {
                    LoginHelper.showToast("网络连接失败")
                    return
                }
                // The contact is trimmed but not checked, so it may be sent empty.
                mViewModel.getFeedback(RRFeedbackBean().apply {
                    appSource = "ybjz"
                    appVersion = AppUtils.getAppVersionName()
                    contactInformation = findViewById<EditText>(R.id.et_contact).text.toString().trim()
                    this.content = content
                    // ANDROID_ID from the system settings provider serves as the device id.
                    deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                })
            }
        })
    }
}
