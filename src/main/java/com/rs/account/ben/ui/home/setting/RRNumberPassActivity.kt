/*
 * Runs a four-dot numeric PIN screen that, depending on launch extras, creates a privacy PIN,
 * checks it to let the user into MainActivity, or checks it to switch it off. initData reads the
 * extras and calls getPass, which fetches the stored PIN from the server. setPass then collects
 * digits and picks the create, unlock or cancel branch from privacyPassword, isCode and isHand.
 * From the third wrong entry a lock time is stored in SPUtils, which blocks checks for five
 * minutes. When isHand is set, onResume also starts fingerprint authentication. Outcomes leave
 * through EventBus messages, setResult or a started MainActivity.
 */
package com.rs.account.ben.ui.home.setting

import com.rs.account.ben.ui.MainActivity
import android.annotation.SuppressLint
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.CancellationSignal
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.Toast

import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.RRCancelPasswordBean
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.bean.RRQuerySecurityBean
import com.rs.account.ben.bean.RRSetPasswordBean
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.ResourceUtils
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.SPUtils
import com.rs.account.ben.util.SharedPreUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.isInternetAvailable

import app.dialog.ConfirmDialog2
import app.login.verify.LoginHelper

import java.math.BigDecimal
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_number_pass.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class RRNumberPassActivity : BaseActivity(), View.OnClickListener {
    /**
     * First PIN typed during creation, kept so the second entry can be compared with it; cleared
     * again on a mismatch.
     */
    var contrast = ""
    /**
     * False while the first creation entry is typed, true while the confirming entry is typed.
     */
    var isSecond = false
    /**
     * The four dot views in the order iv_one to iv_four; index passNumber.length - 1 is the dot
     * for the latest digit.
     */
    var img: ArrayList<ImageView> = ArrayList()
    /**
     * Digits typed so far; setPass keeps it at four characters or fewer.
     */
    var passNumber = ""
    var isCode = false
    /**
     * PIN fetched by getPass; while it is empty, setPass runs the create branch.
     */
    var privacyPassword = ""
    private var isQueried = false //隐私密码是否已查询到
    var errorInt = 0
    private var isChecked = false
    /**
     * Forwarded to MainActivity as the "index" extra of mainIntent.
     */
    var isSplash = 0 //判断从哪个页面进来
    /**
     * A value of 1 makes onDestroy post RRFromLoginMsg(444).
     */
    var formMain = 0 // 判断是否从main进来的
    private var queryJob: Job? = null
    private var setPasswordJob: Job? = null
    private var cancelPasswordJob: Job? = null
    private var resetJob: Job? = null

    /**
     * Built once in initData; started after a correct PIN unlock and returned through setResult
     * after a fingerprint match.
     */
    var mainIntent: Intent? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_number_pass
    }

    var isHand = false //是否指纹登陆进来的

    override fun initData() {
        img.add(findViewById(R.id.iv_one))
        img.add(findViewById(R.id.iv_two))
        img.add(findViewById(R.id.iv_three))
        img.add(findViewById(R.id.iv_four))
        // isChecked or isCode makes setPass drop digits until getPass has fetched the PIN; isCode
        // also blocks back presses once a PIN is known.
        isChecked = intent.getBooleanExtra("isChecked", false)
        isHand = intent.getBooleanExtra("isHand", false)
        isCode = intent.getBooleanExtra("isCode", false)
        isSplash = intent.getIntExtra("splash", 0)
        formMain = intent.getIntExtra("formMain", 0)

        mainIntent = Intent(this, MainActivity::class.java)
        mainIntent!!.putExtra("tag", "splash")
        mainIntent!!.putExtra("index", isSplash)
        mainIntent!!.putExtra("fromTag", 1)
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it are finished.
        mainIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // The query starts before any digit can be checked; its result decides which setPass
        // branch runs.
        getPass()

        RxUtils.doubleClick(tv_forget, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val resetDialog = ConfirmDialog2(this@RRNumberPassActivity)
                resetDialog.mListener = object : ConfirmDialog2.Listener {
                    override fun onNo() {
                        resetDialog.dismiss()
                    }

                    override fun onYes() {
                        // With both flags cleared, a matching entry afterwards takes the cancel
                        // branch of setPass instead of unlocking, and back presses are no longer
                        // swallowed.
                        isCode = false;
                        isHand = false
                        if (isInternetAvailable()) {
                            // Runs on the main dispatcher, so the toasts and dismiss touch the UI
                            // directly; the dialog closes and the PIN is re-queried whether the
                            // reset succeeds, is refused or throws.
                            resetJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    val apiResult =
                                        RRRetrofitClient(1).service.resetPrivacyPassword()
                                    if (apiResult.code == 200) {
                                        LoginHelper.showToast("重置密码消息已发送至您的手机")
                                    } else {
                                        LoginHelper.showToast(apiResult.message)
                                    }
                                } catch (e: Exception) {
                                    LoginHelper.showToast(e.toString())
                                }
                                resetDialog.dismiss()
                                getPass()
                            }
                        } else {
                            LoginHelper.showToast("网络连接失败")
                        }
                    }

                }
                resetDialog.show()
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_top)
    }


    /**
     * Horizontal shake: a 0 to 20 px shift with CycleInterpolator(2) gives two swings per 100 ms
     * run, and repeatCount 2 adds two more runs, for 300 ms in total. A new instance is returned
     * per call, so each dot animates on its own.
     */
    private fun ivAnimation(): Animation {
        val translateAnimation = TranslateAnimation(0f, 20f, 0f, 0f)
        val interpolator = CycleInterpolator(2f)
        translateAnimation.interpolator = interpolator
        translateAnimation.repeatCount = 2
        translateAnimation.duration = 100;
        return translateAnimation
    }

    /**
     * Empties every dot and shakes it; used after a creation mismatch and after a wrong entry in
     * the cancel branch.
     */
    private fun startIvAnimation() {
        for (i in img) {
            i.setImageDrawable(ResourceUtils.getDrawable(R.drawable.shape_nun_pass))
            i.startAnimation(ivAnimation())
        }
    }

    /**
     * Back leaves the screen unless a PIN is known and isCode is set. privacyPassword stays empty
     * until getPass succeeds, so back still works before the query returns, even with isCode.
     */
    override fun onBackPressed() {
        if (TextUtils.isEmpty(privacyPassword)) {
            super.onBackPressed()
        } else {
            if (!isCode) {
                super.onBackPressed()
            }
        }
    }

    override fun onClick(v: View) {
        when (v) {
            tv_0 -> {
                setPass("0")
            }
            tv_1 -> {
                setPass("1")
            }
            tv_2 -> {
                setPass("2")
            }
            tv_3 -> {
                setPass("3")
            }
            tv_4 -> {
                setPass("4")
            }
            tv_5 -> {
                setPass("5")
            }
            tv_6 -> {
                setPass("6")
            }
            tv_7 -> {
                setPass("7")
            }
            tv_8 -> {
                setPass("8")
            }
            tv_9 -> {
                setPass("9")
            }
            // The dot is emptied before trimming, because its index comes from the current length;
            // an empty input is ignored.
            iv_delete -> {
                if (passNumber.isNotEmpty()) {
                    img[passNumber.length - 1].setImageDrawable(ResourceUtils.getDrawable(R.drawable.shape_nun_pass))
                    passNumber = passNumber.substring(0, passNumber.length - 1)
                }
            }
            // Posts 1 in fingerprint mode and 3 otherwise. finish then leads to onDestroy, which
            // posts again using the opposite mapping.
            iv_back -> {
                if (isHand) {
                    EventBus.getDefault().post(RRFromLoginMsg(1))
                } else {
                    EventBus.getDefault().post(RRFromLoginMsg(3))
                }
                finish()
            }
        }
    }

    /**
     * Handles one keypad digit: appends it, fills its dot, and on the fourth digit runs the
     * create, unlock or cancel branch.
     */
    private fun setPass(digit: String) {
        // Without this wait, an unfetched, empty privacyPassword would send the digit into the
        // create branch.
        if (!isQueried && (isCode || isChecked)) return //有密码时等查询到再比对
        val spUtils = SPUtils.getInstance()
        // A press when four digits are already held leaves passNumber unchanged and only refills
        // the last dot.
        if (passNumber.length < 4) {
            passNumber += digit
        }
        img[passNumber.length - 1].setImageDrawable(resources.getDrawable(R.drawable.shape_two_pass))
        if (TextUtils.isEmpty(privacyPassword)) {//没设置隐私密码
            // The first full entry is saved in contrast, the input is cleared and the prompt
            // switches to the confirming entry.
            if (passNumber.length == 4 && !isSecond) {
                isSecond = true
                contrast = passNumber
                passNumber = ""
                tv_top.text = "确认4位数字密码"
                for (i in img) {
                    i.setImageDrawable(resources.getDrawable(R.drawable.shape_nun_pass))
                }
            } else if (passNumber.length == 4 && isSecond) {
                // On a match, both entries go to setPassword. A 200 marks isChecked, posts 1 and
                // closes; login-required codes log out, and other codes show the server message.
                if (TextUtils.equals(passNumber,contrast)) {
                    if (isInternetAvailable()) {
                        setPasswordJob = CoroutineScope(Dispatchers.Main).launch {
                            try {
                                val apiResult =
                                    RRRetrofitClient(1).service.setPassword(RRSetPasswordBean().apply {
                                        this.confirmPrivacyPassword = contrast
                                        this.privacyPassword = passNumber
                                    })
                                if (apiResult.code == 200) {
                                    isChecked = true
                                    EventBus.getDefault().post(RRFromLoginMsg(1))
                                    finish()
                                } else {
                                    if (LoginHelper.isLoginRequiredError(apiResult.code, apiResult.message)) {
                                        LoginHelper.logout(this@RRNumberPassActivity)
                                    } else {
                                        LoginHelper.showToast(apiResult.message)
                                    }
                                }
                            } catch (e: Exception) {
                                LoginHelper.showToast(e.toString())
                            }
                        }
                    } else {
                        LoginHelper.showToast("网络连接失败")
                    }

                } else {
                    // A mismatch restarts creation from the first entry.
                    isSecond = false
                    contrast = ""
                    passNumber = ""
                    tv_top.text = "创建4位数字密码"
                    LoginHelper.showToast("两次输入密码不一致，请重新输入")
                    startIvAnimation()
                }
            }
        } else {//有隐私密码
            // Unlock branch: a PIN exists and the screen was opened with isCode or in fingerprint
            // mode.
            if (isCode || isHand) {
                // passTime holds the lock start in milliseconds as a string, "0" when unlocked.
                // Example: "0" gives now - 0, far above 300000, so the check runs. A lock set at T
                // and an entry at T + 120000 give 120000, not above 300000, so the entry is
                // rejected and cleared.
                val formatTime = spUtils.getString("passTime", "0")
                spUtils.getBoolean("passFail", false)
                val now = BigDecimal(System.currentTimeMillis())
                val lockStart = BigDecimal(formatTime)
                var isSuccess = false
                // Only the fourth digit triggers either path; shorter inputs leave isSuccess false
                // and just show the new dot.
                if (now.subtract(lockStart).compareTo(BigDecimal(300000)) > 0 && passNumber.length == 4) {//大于300000毫秒 五分钟表示可以
                    isSuccess = true
                } else if (passNumber.length == 4) {
                    Toast.makeText(this, "失败次数过多,请五分钟之后再试", Toast.LENGTH_LONG).show()
                    passNumber = ""
                    for (i in img) {
                        i.setImageDrawable(resources.getDrawable(R.drawable.shape_nun_pass))
                    }
                    isSuccess = false
                }
                if (isSuccess) {
                    // A correct PIN clears the counter and the stored lock, then opens
                    // MainActivity.
                    if (TextUtils.equals(passNumber, privacyPassword)) {
                        failCount = 0
                        spUtils.put("passTime", "0")
                        spUtils.put("passFail", false)
                        startActivity(mainIntent)
                        finish()
                    } else if (!TextUtils.equals(passNumber, privacyPassword) && passNumber.length == 4) {
                        passNumber = ""
                        Toast.makeText(this, "您输入的密码不正确，请重新输入", Toast.LENGTH_LONG)
                            .show()
                        // failCount lives in this instance and is not reset when the lock is
                        // written. The third miss stores the lock, and after it expires, each
                        // further miss in the same instance writes a new one.
                        failCount++
                        if (failCount >= 3) {
                            spUtils.put("passTime", System.currentTimeMillis().toString())
                            spUtils.put("passFail", true)
                        }
                        for (i in img) {
                            i.setImageDrawable(resources.getDrawable(R.drawable.shape_nun_pass))
                        }
                    }
                }
            } else {
                // Cancel branch: a PIN exists and neither isCode nor isHand is set.
                val formatTime = spUtils.getString("passTime", "0")
                spUtils.getBoolean("passFail", false)
                val now = BigDecimal(System.currentTimeMillis())
                val lockStart = BigDecimal(formatTime)
                var isSuccess = false
                if (now.subtract(lockStart).compareTo(BigDecimal(300000)) > 0 && passNumber.length == 4) {//大于300000毫秒 五分钟表示可以
                    isSuccess = true
                } else if (passNumber.length == 4) {
                    Toast.makeText(this, "失败次数过多,请五分钟之后再试", Toast.LENGTH_LONG).show()
                    passNumber = ""
                    for (i in img) {
                        i.setImageDrawable(resources.getDrawable(R.drawable.shape_nun_pass))
                    }
                    isSuccess = false
                }
                if (isSuccess) {
                    if (TextUtils.equals(passNumber, privacyPassword)) {
                        if (isInternetAvailable()) {
                            // The counter and the lock are cleared before the request, so they
                            // reset even if the server refuses or the call throws.
                            cancelPasswordJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    failCount = 0
                                    spUtils.put("passTime", "0")
                                    spUtils.put("passFail", false)
                                    val apiResult = RRRetrofitClient(1).service.cancelPassword(
                                        RRCancelPasswordBean().apply {
                                            this.privacyPassword = passNumber
                                        }
                                    )
                                    // The PIN counts as off only once the server has cleared it.
                                    if (apiResult.code == 200) {
                                        // On 200, the "isHand" preference is turned off and
                                        // message 2 tells listeners the PIN was removed.
                                        SharedPreUtils.getInstance().setParam("isHand", false)
                                        EventBus.getDefault().post(RRFromLoginMsg(2))
                                        finish()
                                    } else {
                                        LoginHelper.showToast(apiResult.message)
                                    }
                                } catch (e: Exception) {
                                    LoginHelper.showToast(e.toString())
                                }
                            }
                        } else {
                            LoginHelper.showToast("网络连接失败")
                        }
                    } else if (!TextUtils.equals(passNumber, privacyPassword) && passNumber.length == 4) {
                        passNumber = ""
                        Toast.makeText(this, "您输入的密码不正确，请重新输入", Toast.LENGTH_LONG)
                            .show()
                        // A wrong entry here also shakes the dots; the loop below sets the same
                        // empty drawable again.
                        startIvAnimation()
                        failCount++
                        if (failCount >= 3) {
                            spUtils.put("passTime", System.currentTimeMillis().toString())
                            spUtils.put("passFail", true)
                        }
                        for (i in img) {
                            i.setImageDrawable(resources.getDrawable(R.drawable.shape_nun_pass))
                        }
                    }
                }

            }
        }
    }


    /**
     * Fetches the stored PIN, caches it in SharedPreUtils and sets the title and buttons for the
     * current mode; a non-200 result either logs out or shows the message.
     */
    fun getPass() {
        if (isInternetAvailable()) {
            queryJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val apiResult = RRRetrofitClient(1).service.getQuerySecurity()
                    if (apiResult.code == 200) {
                        // An empty value from the server keeps setPass in the create branch.
                        privacyPassword =
                            (apiResult.data as RRQuerySecurityBean).privacyPassword
                        // Set only on a 200, so with isCode or isChecked, digit presses keep being
                        // dropped until a later getPass succeeds.
                        isQueried = true
                        SharedPreUtils.getInstance().setParam("pass", privacyPassword)
                        if (!TextUtils.isEmpty(privacyPassword)) {
                            if (isChecked) {
                                tv_top.text = "取消4位数字密码"
                                iv_back.visibility = View.VISIBLE
                            }
                            tv_forget.visibility = View.VISIBLE
                        }
                        // Applied after the isChecked title, so when both flags are set the enter
                        // prompt is what shows.
                        if (isCode) {
                            tv_top.text = "输入4位数字密码"
                        }

                    } else {
                        if (LoginHelper.isLoginRequiredError(apiResult.code, apiResult.message)) {
                            LoginHelper.logout(this@RRNumberPassActivity)
                        } else {
                            LoginHelper.showToast(apiResult.message)
                        }
                    }
                } catch (e: Exception) {
                    LoginHelper.showToast(e.toString())
                }
            }
        } else {
            LoginHelper.showToast("网络连接失败")
        }
    }

    /**
     * Posts on every destroy, including after branches that already posted before finishing: 444
     * when formMain is 1, then 3 in fingerprint mode or 1 otherwise. Cancelling the signal stops
     * any fingerprint authentication still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        if ( formMain == 1) {
            EventBus.getDefault().post(RRFromLoginMsg(444))
        }
        if (isHand) {
            EventBus.getDefault().post(RRFromLoginMsg(3))
        } else {
            EventBus.getDefault().post(RRFromLoginMsg(1))
        }
        mCancellationSignal.cancel()
    }

    /**
     * Wrong PIN entries counted by setPass within this instance.
     */
    var failCount = 0
    /**
     * Delays the fingerprint start; one task is scheduled per resume in fingerprint mode.
     */
    var timer = Timer()

    /**
     * Passed to every authenticate call and cancelled in onDestroy.
     */
    private var mCancellationSignal = CancellationSignal()
    @SuppressLint("ResourceAsColor")
    private val mAuthenticationCallback: FingerprintManager.AuthenticationCallback =
        object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                //多次指纹密码验证错误后，进入此方法；并且，不能短时间内调用指纹验证
                super.onAuthenticationError(errMsgId, errString)
                // Only the lockout error changes the message; other error codes leave the UI as it
                // was.
                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    tv_msg.text = "失败次数过多，请稍后尝试"
                    tv_msg.setTextColor(resources.getColor(R.color.color_66D529))
                }
            }

            override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
                //指纹录入错误二次录入时，会走到此方法
                super.onAuthenticationHelp(helpMsgId, helpString)

            }

            // On a match, all dots are filled and result code 432 with mainIntent goes back to the
            // caller. Unlike the PIN unlock, MainActivity is not started here.
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                //指纹识别成功后，进入此方法
                super.onAuthenticationSucceeded(result)
                tv_msg.text = "指纹解锁成功"
                tv_msg.setTextColor(resources.getColor(R.color.primary_color))
                iv_hand.setImageDrawable(ResourceUtils.getDrawable(R.drawable.hand_suc))
                for (i in img) {
                    i.setImageDrawable(ResourceUtils.getDrawable(R.drawable.shape_two_pass))
                }
                setResult(432, mainIntent)
                finish()
            }

            override fun onAuthenticationFailed() {
                //指纹识别失败后，进入此方法
                super.onAuthenticationFailed()
                tv_msg.text = "指纹识别失败，请重试"
                tv_msg.setTextColor(resources.getColor(R.color.color_66D529))
                iv_hand.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_hand_error))
            }
        }

    private var mFingerprintManager: FingerprintManager? = null
    /**
     * In fingerprint mode the prompt is reset, and after 1000 ms authenticate is called from the
     * Timer thread with no crypto object, flags 0 and no handler.
     */
    override fun onResume() {
        super.onResume()
        if (isHand) {
            tv_msg.text = ""
            iv_hand.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.hand_bg))
            tv_forget.visibility = View.VISIBLE
            tv_top.text = "输入4位数字密码"
            iv_hand.visibility = View.VISIBLE
            timer.schedule(object : TimerTask() {
                override fun run() {
                    mFingerprintManager =
                        getSystemService(FingerprintManager::class.java)
                    mFingerprintManager!!.authenticate(
                        null,
                        mCancellationSignal,
                        0,
                        mAuthenticationCallback,
                        null
                    )
                }
            }, 1000)
        } else {
            // In the other modes the fingerprint icon is hidden and no authentication is started.
            iv_hand.visibility = View.GONE
        }
    }
}
