/*
 * Runs the sign-in screens against a BackendStub server that the companion starts once and points
 * the app at. Every screen built with open() is recorded and destroyed in reverse order after each
 * test, so no screen from one test outlives it. waitFor idles the main looper for up to 20 seconds
 * and fails with the latest toast in its message. Tests that break the connection by moving the
 * API host to a refusing address call pointAppHere in a finally block so later tests reach the
 * server again. Each test uses its own phone number, so the SMS codes and accounts from one test
 * never match another.
 */
package com.rs.account.ben.ui.login

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.app.RRMyApplication
import app.login.verify.LoginHelper
import app.dialog.RRPhoneDialog
import androidx.appcompat.app.AppCompatActivity
import android.telephony.TelephonyManager
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.login.verify.UserSession
import com.rs.account.ben.R
import com.rs.account.ben.backend.BackendStub
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.SPUtils
import com.rs.account.ben.wxapi.WXEntryActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** One-click, phone + SMS and WeChat sign-in, and the logout on a rejected session, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    companion object {
        /**
         * Held in the companion so that one server serves every test and is stopped in
         * stopBackend.
         */
        private lateinit var backend: BackendStub

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = BackendStub.start().pointAppHere()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /**
     * Every activity built through open(), in the order it was created.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    @After
    fun destroyScreens() = controllers.reversed().forEach { it.pause().stop().destroy() }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get()

    /**
     * Unlike SettingsKit.waitFor, this throws instead of returning false. Its message names what
     * it waited for and the latest toast, which usually carries the app's error text.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what (last toast: ${ShadowToast.getTextOfLatestToast()})" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun phoneLoginWithSmsCode() {
        val phone = "13800138001"
        val screen = open(RRLoginPhoneActivity::class.java)
        screen.type(R.id.et_phone, phone)
        screen.tap(R.id.tv_get_sms)
        waitFor("the SMS") { backend.lastSmsCode(phone) != null }
        // Straight after the send, the button shows a 59-second countdown.
        assertEquals("重新获取（59s）", screen.text(R.id.tv_get_sms))
        screen.type(R.id.et_sms, backend.lastSmsCode(phone))
        // The agreement must be ticked, or the login is refused before the code is checked.
        screen.tap(R.id.iv_select_agree)
        screen.tap(R.id.tv_btn)
        waitFor("the login") { screen.isFinishing }
        assertEquals(phone, MmkvUtil.getString("phone"))
        assertEquals(phone, UserSession.getInstance().user.phoneNumber)
        assertEquals(UserSession.getInstance().user.token, SPUtils.getInstance().getString("token"))
        // The token must be non-empty as well as match, so a session with two empty tokens cannot
        // pass.
        assertTrue(SPUtils.getInstance().getString("token").isNotEmpty())
    }

    @Test
    fun phoneLoginRefusesMissingAgreementBadPhoneAndWrongCode() {
        val screen = open(RRLoginPhoneActivity::class.java)
        screen.type(R.id.et_phone, "12800138002")
        screen.tap(R.id.tv_get_sms)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // A number the app rejects never reaches the backend, so no code exists for it.
        assertNull(backend.lastSmsCode("12800138002"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the double-tap guard

        val phone = "13800138002"
        screen.type(R.id.et_phone, phone)
        screen.tap(R.id.tv_get_sms)
        waitFor("the SMS") { ShadowToast.getTextOfLatestToast() == "短信发送成功" }
        // Picks a code that is certain to be wrong: "0000", unless the real code is "0000", in
        // which case "1111".
        val wrong = if (backend.lastSmsCode(phone) == "0000") "1111" else "0000"
        screen.type(R.id.et_sms, wrong)
        screen.tap(R.id.tv_btn)
        shadowOf(Looper.getMainLooper()).idle()
        // Without the agreement ticked, the agreement toast appears, not the wrong-code toast, so
        // the agreement check comes first.
        assertEquals("登录需要同意用户协议", ShadowToast.getTextOfLatestToast())

        screen.tap(R.id.iv_select_agree)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the double-tap guard
        screen.tap(R.id.tv_btn)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(screen.isFinishing)
        // A refused login stores no phone.
        assertEquals("", MmkvUtil.getString("phone"))
    }

    @Test
    fun smsCountdownBlocksResendFor60Seconds() {
        val phone = "13800138003"
        val screen = open(RRLoginPhoneActivity::class.java)
        screen.type(R.id.et_phone, phone)
        screen.tap(R.id.tv_get_sms)
        waitFor("the SMS") { backend.lastSmsCode(phone) != null }
        val first = backend.lastSmsCode(phone)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // 30 simulated seconds after the send, the countdown that began at 59 reads 59 - 30 = 29.
        assertEquals("重新获取（29s）", screen.text(R.id.tv_get_sms))
        // A tap during the countdown is ignored.
        screen.tap(R.id.tv_get_sms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // After 60 seconds in all, the label shows the plain resend text again.
        assertEquals("重新获取", screen.text(R.id.tv_get_sms))
        assertEquals(first, backend.lastSmsCode(phone)) // no second SMS during the countdown
    }

    /** Login button -> WeChat stand-in -> WXEntryActivity, until that screen has done its part. */
    private fun weChatSignIn(): WXEntryActivity {
        // WeChat sign-in needs the agreement ticked first, like the SMS login.
        val login = open(RRLoginPhoneActivity::class.java)
        login.tap(R.id.iv_select_agree)
        login.tap(R.id.iv_login_weixin)
        // WXEntryActivity is built from the intent the WeChat button started, and it finishes once
        // the login answer has been handled.
        val wx = open(WXEntryActivity::class.java, shadowOf(login).nextStartedActivity)
        waitFor("the WeChat answer") { wx.isFinishing }
        return wx
    }

    /** WeChat sign-in -> bind screen -> SMS screen. */
    private fun weChatToSmsScreen(phone: String): RRSMSActivity {
        val wx = weChatSignIn()
        // A WeChat account with no phone bound to it goes on to the bind screen.
        val bindIntent = shadowOf(wx).nextStartedActivity
        assertEquals(RRLoginBindPhoneActivity::class.java.name, bindIntent.component!!.className)
        val bind = open(RRLoginBindPhoneActivity::class.java, bindIntent)
        // The SMS button stays disabled until a phone number has been typed.
        assertFalse(bind.findViewById<View>(R.id.tv_btn_get_sms).isEnabled)
        bind.type(R.id.et_phone, phone)
        assertTrue(bind.findViewById<View>(R.id.tv_btn_get_sms).isEnabled)
        bind.tap(R.id.tv_btn_get_sms)
        // The bind screen finishes as it hands over to the SMS screen, and the SMS screen's code
        // is then awaited.
        assertTrue(bind.isFinishing)
        val sms = open(RRSMSActivity::class.java, shadowOf(bind).nextStartedActivity)
        waitFor("the SMS") { backend.lastSmsCode(phone) != null }
        return sms
    }

    @Test
    fun weChatUserBindsPhoneWithSmsCode() {
        val phone = "13800138004"
        val sms = weChatToSmsScreen(phone)
        assertEquals("验证码已发送至 +86 $phone", sms.text(R.id.tv_phone))
        // Entering the code alone signs the user in; no button is tapped.
        sms.type(R.id.et_sms, backend.lastSmsCode(phone))
        waitFor("the login") { sms.isFinishing }
        assertEquals(phone, MmkvUtil.getString("phone"))
        assertEquals(phone, UserSession.getInstance().user.phoneNumber)
        assertTrue(SPUtils.getInstance().getString("token").isNotEmpty())

        // signed out, the same device's next WeChat sign-in is the bound account: straight in, no bind screen
        UserSession.getInstance().user = null
        SPUtils.getInstance().put("token", "")
        MmkvUtil.set("phone", "")
        val again = weChatSignIn()
        // No further screen is started, so the bound account signs in without the bind screen.
        assertNull(shadowOf(again).nextStartedActivity)
        assertEquals(phone, MmkvUtil.getString("phone"))
        assertTrue(SPUtils.getInstance().getString("token").isNotEmpty())
    }

    @Test
    fun weChatBindingRefusesWrongCode() {
        val phone = "13800138005"
        val sms = weChatToSmsScreen(phone)
        sms.type(R.id.et_sms, if (backend.lastSmsCode(phone) == "0000") "1111" else "0000")
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(sms.isFinishing)
        assertEquals("", MmkvUtil.getString("phone"))
    }

    @Test
    fun weChatBindingThatCannotReachTheServerSaysSo() {
        val phone = "13800138007"
        val sms = weChatToSmsScreen(phone)
        // The host is moved only after the SMS has been sent, so only the binding request hits the
        // refusing address.
        System.setProperty(BackendStub.API_HOST_PROPERTY, "http://127.0.0.1:1/")
        try {
            sms.type(R.id.et_sms, backend.lastSmsCode(phone))
            // The toast carries the exception text, so the test matches on ConnectException.
            waitFor("the error") { ShadowToast.getTextOfLatestToast()?.contains("ConnectException") == true }
        } finally {
            backend.pointAppHere()
        }
        assertFalse(sms.isFinishing)
        assertEquals("", MmkvUtil.getString("phone"))
    }

    /** A screen that needs a user (as RRFindFragment's article tap does): LoginHelper.checkLogin(activity, 1). */
    private fun askForLogin(): AppCompatActivity {
        val host = open(AppCompatActivity::class.java)
        // checkLogin returns false when nobody is logged in and starts the login path from host.
        assertFalse(LoginHelper.checkLogin(host, 1))
        return host
    }

    @Test
    fun oneClickLoginWithThePhoneNumberOfTheDevice() {
        val app = RuntimeEnvironment.getApplication() as RRMyApplication
        app.initThridSdk() // as the splash does once the agreement is accepted
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The one-click login reads this line-1 number once the phone-state permission is granted.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number("13900139001")
        val heard = ArrayList<Int>()
        // A successful login posts an RRFromLoginMsg; the listener records its tag, and the test
        // waits for tag 1.
        val listener = object {
            @Subscribe fun onEvent(msg: RRFromLoginMsg) { heard.add(msg.tag) }
        }
        EventBus.getDefault().register(listener)
        try {
            askForLogin()
            waitFor("the login event") { heard.contains(1) }
        } finally {
            // Unregistered in finally so the listener never outlives the test.
            EventBus.getDefault().unregister(listener)
        }
        assertEquals("13900139001", MmkvUtil.getString("phone"))
        assertEquals(UserSession.getInstance().user.token, SPUtils.getInstance().getString("token"))
        assertTrue(LoginHelper.isLoggedIn())
        assertTrue(LoginHelper.checkLogin(open(AppCompatActivity::class.java), 1)) // now the screen goes straight on
    }

    @Test
    fun oneClickLoginThatCannotReachTheServerSaysSo() {
        val app = RuntimeEnvironment.getApplication() as RRMyApplication
        app.initThridSdk()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number("13900139002")
        // Port 1 on localhost refuses connections, so the one-click login request fails.
        System.setProperty(BackendStub.API_HOST_PROPERTY, "http://127.0.0.1:1/")
        try {
            askForLogin()
            waitFor("the error") { ShadowToast.getTextOfLatestToast()?.contains("ConnectException") == true }
        } finally {
            backend.pointAppHere()
        }
        // After the failure, nobody is logged in.
        assertFalse(LoginHelper.isLoggedIn())
    }

    @Test
    fun withoutNumberOrPermissionThePhoneLoginScreenOpens() {
        val app = RuntimeEnvironment.getApplication() as RRMyApplication
        app.initThridSdk()
        val denied = askForLogin() // no READ_PHONE_STATE: asked for, refused
        // Without the permission, the app falls back to starting the phone-login screen.
        assertEquals(RRLoginPhoneActivity::class.java.name, shadowOf(denied).nextStartedActivity.component!!.className)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val noNumber = askForLogin() // permission, but no line-1 number: pre-login fails
        // Here the pre-login fails asynchronously, so the test waits for the screen to be started.
        waitFor("the phone-login screen") { shadowOf(noNumber).peekNextStartedActivity() != null }
        val next = shadowOf(noNumber).nextStartedActivity
        assertEquals(RRLoginPhoneActivity::class.java.name, next.component!!.className)
        // fromTag carries 1, the same value that was passed to checkLogin.
        assertEquals(1, next.getIntExtra("fromTag", 0))
        assertFalse(LoginHelper.isLoggedIn())
    }

    @Test
    fun rejectedSessionLogsOut() {
        // logged in, but the backend no longer knows the session
        SPUtils.getInstance().put("token", "ended-session")
        // A phone is stored alongside the token the backend does not recognise.
        MmkvUtil.set("phone", "13800138006")
        val host = open(AppCompatActivity::class.java)
        // The dialog is shown directly, so its confirm sends a request with the ended token.
        val dialog = RRPhoneDialog(host, "设置安全手机号", "未设置")
        dialog.show()
        dialog.findViewById<EditText>(R.id.ed_phone).setText("13800138006")
        dialog.findViewById<EditText>(R.id.ed_code).setText("1234")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // The rejection signs the user out and finishes the host screen.
        waitFor("the logout") { host.isFinishing }
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "登录失效，请重新登录" }
        assertFalse(LoginHelper.isLoggedIn())
        // A tourist session with an empty phone number and a new non-empty token replaces the
        // user, and it appears asynchronously.
        waitFor("the tourist session") { UserSession.getInstance().user != null }
        assertEquals("", UserSession.getInstance().user.phoneNumber) // a tourist
        assertTrue(SPUtils.getInstance().getString("token").isNotEmpty())
    }
}
