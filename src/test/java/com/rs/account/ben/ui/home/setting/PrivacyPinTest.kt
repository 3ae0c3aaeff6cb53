/*
 * Drives the privacy PIN feature through Robolectric against the BackendStub server that
 * SettingsKit starts once for the class. The tests cover binding a secure phone and then switching
 * the PIN on, the lock screen with its lockout after three wrong PINs, switching the PIN off,
 * resetting a forgotten PIN, and sign-out when the session has ended. userWithPin builds a known
 * server state by calling the API directly rather than through the screens. serverPin reads the
 * stored PIN back, so a test checks what the backend holds and not only what a screen shows. Each
 * test uses its own phone numbers so that users made by one test do not change another.
 */
package com.rs.account.ben.ui.home.setting

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import app.dialog.ConfirmDialog2
import app.dialog.RRPhoneDialog
import app.login.verify.LoginHelper
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.RRSetPasswordBean
import com.rs.account.ben.bean.RRSettingSecureBean
import com.rs.account.ben.ui.home.setting.SettingsKit.stub
import com.rs.account.ben.ui.home.setting.SettingsKit.tap
import com.rs.account.ben.ui.home.setting.SettingsKit.waitFor
import com.rs.account.ben.util.SPUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PrivacyPinTest {
    companion object {
        /**
         * One server serves every test in the class: start must run before any test calls the API,
         * and stop shuts the server down after the last test.
         */
        @BeforeClass @JvmStatic fun up() = SettingsKit.start()
        @AfterClass @JvmStatic fun down() = SettingsKit.stop()
    }

    /**
     * This runs before every test because one test removes internet access partway through;
     * without it, the tests after that one would begin offline.
     */
    @Before fun online() = SettingsKit.online()

    /**
     * Blocks the test until the backend answers and returns the privacy PIN it holds. An empty
     * string means no PIN is set, which is what the switch-off and reset paths expect.
     */
    private fun serverPin(): String = runBlocking(Dispatchers.IO) { RRRetrofitClient(1).service.getQuerySecurity().data.privacyPassword }

    /** A logged-in user with a secure phone and, if given, a PIN, set up through the backend. */
    private fun userWithPin(phone: String, pin: String?) = runBlocking(Dispatchers.IO) {
        // The login must come first so that the phone and PIN calls after it act for this user.
        SettingsKit.login(phone)
        val api = RRRetrofitClient(1).service
        // The SMS request makes the backend issue a code for this phone. setPhone has to send that
        // same code, read back from the stub, or the secure phone is not bound.
        api.getSMS(mapOf("phoneNumber" to phone))
        api.setPhone(RRSettingSecureBean().apply { mobile = phone; verifyCode = stub.lastSmsCode(phone) })
        // With a null pin the user ends up with a secure phone but no PIN.
        if (pin != null) api.setPassword(RRSetPasswordBean().apply { privacyPassword = pin; confirmPrivacyPassword = pin })
    }

    /**
     * Presses the on-screen keypad once for each character in digits.
     */
    private fun type(screen: Activity, digits: String) {
        val keys = listOf(R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9)
        // Subtracting '0' turns a digit character into its list index, so '7' - '0' = 7 selects
        // R.id.tv_7. Only the characters 0 to 9 are valid input.
        for (d in digits) screen.findViewById<View>(keys[d - '0']).performClick()
    }

    /**
     * Builds the PIN screen from the very intent that from started, so the screen receives the
     * same extras.
     */
    private fun pinScreen(from: Activity): RRNumberPassActivity {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept inside the wait
        // as soon as it appears; a second read would return the next intent or null.
        assertTrue(waitFor { shadowOf(from).nextStartedActivity?.also { intent = it } != null })
        assertEquals(RRNumberPassActivity::class.java.name, intent!!.component?.className)
        return Robolectric.buildActivity(RRNumberPassActivity::class.java, intent).setup().get()
    }

    @Test
    fun bindASecurePhoneThenSwitchThePinOn() {
        // This user has no secure phone yet, which is why the switch asks for one instead of
        // opening the PIN screen.
        SettingsKit.login("13800000101")
        val act = Robolectric.buildActivity(RRPasswordActivity::class.java).setup().get()
        val privacy = act.findViewById<Switch>(R.id.sw_privacy)
        // A null dialog compares as not false, so this waits until a dialog exists and has been
        // closed before the switch is tapped.
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == false })
        // Without a secure phone the switch asks for one first.
        privacy.performClick()
        assertTrue(waitFor { ShadowDialog.getLatestDialog() is RRPhoneDialog })
        assertFalse(privacy.isChecked)
        val dialog = ShadowDialog.getLatestDialog()
        // Eleven characters that are no mobile number get no code.
        dialog.findViewById<EditText>(R.id.ed_phone).setText("12812345678")
        dialog.findViewById<View>(R.id.tv_send).performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.ed_phone).setText("13800000102")
        dialog.findViewById<View>(R.id.tv_send).performClick()
        // The stub keeps the last code for each phone and returns null until the send request has
        // reached it.
        assertTrue(waitFor { stub.lastSmsCode("13800000102") != null })
        dialog.findViewById<EditText>(R.id.ed_code).setText(stub.lastSmsCode("13800000102"))
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        val phone = act.findViewById<TextView>(R.id.tv_phone)
        // The phone row changes only after the backend accepts the code, so its text is polled
        // rather than read at once.
        assertTrue(waitFor { phone.text.toString() == "13800000102" })

        // Now that a secure phone is bound, the same switch opens the PIN screen instead of the
        // phone dialog.
        privacy.performClick()
        val pin = pinScreen(act)
        val top = pin.findViewById<TextView>(R.id.tv_top)
        // The fourth digit completes the first entry, and the header changes to the confirmation
        // prompt.
        type(pin, "1234")
        assertEquals("确认4位数字密码", top.text.toString())
        // A second entry that does not match shows the mismatch toast and returns the screen to
        // the create step, so both entries must be typed again.
        type(pin, "1235")
        assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast())
        assertEquals("创建4位数字密码", top.text.toString())
        // Eight digits give a create entry of 1234 and a matching confirmation of 1234. The screen
        // then saves the PIN and finishes.
        type(pin, "12341234")
        assertTrue(waitFor { pin.isFinishing })
        assertEquals("1234", serverPin())
        // The switch turns on only after the PIN screen has finished, so its state is polled.
        assertTrue(waitFor { privacy.isChecked })
    }

    @Test
    fun theLockScreenOpensTheAppOnTheRightPinAndLocksFiveMinutesAfterThreeWrongOnes() {
        // The PIN is already on the backend when the lock screen opens; the screen loads it, which
        // is why the header text is polled.
        userWithPin("13800000111", "2468")
        // As MainActivity's security check starts it on a locked start.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), RRNumberPassActivity::class.java)
            .putExtra("isCode", true).putExtra("isHand", false).putExtra("formMain", 1)
        val lock = Robolectric.buildActivity(RRNumberPassActivity::class.java, intent).setup().get()
        assertTrue(waitFor { lock.findViewById<TextView>(R.id.tv_top).text.toString() == "输入4位数字密码" })
        // On the lock screen, Back does not close the activity.
        lock.onBackPressed()
        assertFalse(lock.isFinishing)

        // Each of the three wrong entries gets the wrong-PIN toast.
        repeat(3) {
            type(lock, "1357")
            assertEquals("您输入的密码不正确，请重新输入", ShadowToast.getTextOfLatestToast())
        }
        // After three failures even the correct PIN is refused with the too-many-failures toast,
        // and the time of the lockout is stored under passTime.
        type(lock, "2468")
        assertEquals("失败次数过多,请五分钟之后再试", ShadowToast.getTextOfLatestToast())
        assertFalse(lock.isFinishing)

        // Five minutes later.
        val locked = SPUtils.getInstance().getString("passTime").toLong()
        // Moving the stored time back by 300001 ms, one millisecond more than five minutes, makes
        // the lockout count as over without any real wait.
        SPUtils.getInstance().put("passTime", (locked - 300_001).toString())
        type(lock, "2468")
        // The correct PIN is now accepted: the lock screen finishes and starts MainActivity.
        assertTrue(lock.isFinishing)
        assertEquals("com.rs.account.ben.ui.MainActivity", shadowOf(lock).nextStartedActivity.component?.className)
    }

    @Test
    fun thePinSwitchesOffWithThePinAndForgotResetsIt() {
        userWithPin("13800000121", "1122")
        val act = Robolectric.buildActivity(RRPasswordActivity::class.java).setup().get()
        val privacy = act.findViewById<Switch>(R.id.sw_privacy)
        // The switch state comes from the backend, so the test waits for it to show the PIN that
        // is set.
        assertTrue(waitFor { privacy.isChecked })
        privacy.performClick()
        // Tapping a switch that is already on opens the PIN screen in cancel mode.
        val cancel = pinScreen(act)
        // Digits typed before the PIN has come from the backend are not taken for a new PIN.
        type(cancel, "55665566")
        // The cancel prompt appears only once the PIN has been loaded; from then on, typed digits
        // are checked against it.
        assertTrue(waitFor { cancel.findViewById<TextView>(R.id.tv_top).text.toString() == "取消4位数字密码" })
        // Offline the PIN stays on and the screen stays open.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // An empty capabilities object replaces the current one, so the app sees a network without
        // internet access.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        type(cancel, "1122")
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast())
        assertFalse(cancel.isFinishing)
        // The four digits typed offline remain entered.
        SettingsKit.online()
        // Deleting one digit leaves 112, and typing 2 completes 1122 again, so the cancel request
        // is sent now that the device is online.
        cancel.findViewById<View>(R.id.iv_delete).performClick()
        type(cancel, "2")
        assertTrue(waitFor { cancel.isFinishing })
        assertEquals("", serverPin())
        // The switch reads off once the cancel screen has closed.
        assertFalse(privacy.isChecked)

        // The same user is signed in again with a new PIN, 3344, so the reset can be shown to
        // clear a PIN that is set.
        userWithPin("13800000121", "3344")
        // Opened with isChecked set to true, as for a PIN that is switched on. The forget link is
        // polled because it becomes visible only after the screen has loaded.
        val forgot = Robolectric.buildActivity(RRNumberPassActivity::class.java, Intent().putExtra("isChecked", true)).setup().get()
        val link = forgot.findViewById<View>(R.id.tv_forget)
        assertTrue(waitFor { link.visibility == View.VISIBLE })
        // tap idles the main looper for 1100 ms first, so the double-tap guard does not swallow
        // this click.
        tap(link)
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(confirm is ConfirmDialog2)
        // Confirming sends the reset message; the server PIN is then empty while the user remains
        // logged in.
        confirm.findViewById<View>(R.id.tv_yes).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "重置密码消息已发送至您的手机" })
        assertEquals("", serverPin())
        assertTrue(LoginHelper.isLoggedIn())
    }

    @Test
    fun anEndedSessionSignsTheUserOut() {
        SettingsKit.login("13800000131")
        // The token is replaced by one the backend does not recognise.
        SPUtils.getInstance().put("token", "ended-token")
        val act = Robolectric.buildActivity(RRPasswordActivity::class.java).setup().get()
        // The first backend call the settings screen makes is rejected, so the screen finishes,
        // the user is signed out and the session-ended toast is shown.
        assertTrue(waitFor { act.isFinishing })
        assertFalse(LoginHelper.isLoggedIn())
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast())
    }
}
