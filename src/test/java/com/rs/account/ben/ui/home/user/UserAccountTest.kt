/*
 * Tests the user-info screen and the two-step account deletion against the BackendStub server.
 * Each test first logs in a fresh phone through SettingsKit, so the screens open for a real
 * backend user. The tests then check both what the screens show and what the backend holds
 * afterwards: the stored nickname, a replaced token, and an account that no longer exists.
 */
package com.rs.account.ben.ui.home.user

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.dialog.InputDialog
import app.dialog.InputDialog2
import app.dialog.LogoutDialog
import app.login.verify.LoginHelper
import app.login.verify.UserSession
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.ui.home.setting.SettingsKit
import com.rs.account.ben.ui.home.setting.SettingsKit.tap
import com.rs.account.ben.ui.home.setting.SettingsKit.waitFor
import com.rs.account.ben.util.SPUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserAccountTest {
    companion object {
        /**
         * The server is shared by both tests in the class and stopped after the last one.
         */
        @BeforeClass @JvmStatic fun up() = SettingsKit.start()
        @AfterClass @JvmStatic fun down() = SettingsKit.stop()
    }

    /**
     * Internet access is restored before each test because the screens check connectivity before
     * calling the backend.
     */
    @Before fun online() = SettingsKit.online()

    @Test
    fun userInfoShowsRenamesAndSignsOut() {
        val user = SettingsKit.login("13800000301")
        val act = Robolectric.buildActivity(RRUserInfoActivity::class.java).setup().get()
        val name = act.findViewById<TextView>(R.id.tv_name)
        assertEquals(user.id.toString(), act.findViewById<TextView>(R.id.tv_id).text.toString())
        // tv_name shows the phone number when there is no nickname.
        assertEquals("13800000301", name.text.toString()) // no nickname yet: the phone shows

        tap(name)
        val rename = ShadowDialog.getLatestDialog()
        assertTrue(rename is InputDialog2)
        // The spaces around the name are trimmed before it is saved and shown.
        rename.findViewById<EditText>(R.id.et_name).setText("  小明的账本 ")
        rename.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(waitFor { name.text.toString() == "小明的账本" })
        // The screen hands result code 1000 and the new name back to whichever screen opened it.
        assertEquals(1000, shadowOf(act).resultCode)
        assertEquals("小明的账本", shadowOf(act).resultIntent.getStringExtra("name"))
        val token = SPUtils.getInstance().getString("token")
        // Looks up the user behind the token on the backend, to prove the nickname was stored
        // there and not only on screen.
        assertEquals("小明的账本", runBlocking(Dispatchers.IO) { RRRetrofitClient(1).service.getToken(mapOf("token" to token)).data.nickname })

        // The token was kept above so it can be compared after sign-out.
        tap(act.findViewById(R.id.tv_exit_login))
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(confirm is InputDialog)
        confirm.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(waitFor { act.isFinishing })
        assertFalse(LoginHelper.isLoggedIn())
        assertNotEquals(token, SPUtils.getInstance().getString("token"))
        // After sign-out the session holds a user with an empty phone number, and the token has
        // been replaced rather than kept.
        assertEquals("", UserSession.getInstance().user.phoneNumber)
    }

    @Test
    fun deletingTheAccountNeedsTheNoticeAgreedAndSignsOut() {
        val user = SettingsKit.login("13800000401")
        val notice = Robolectric.buildActivity(RRLogoutAccount1Activity::class.java).setup().get()
        tap(notice.findViewById(R.id.tv_next))
        // Next is refused until the agreement is ticked: the toast appears and no screen starts.
        assertEquals("请先阅读并同意注销协议", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(notice).nextStartedActivity)
        // Tapping the row, not only the box, ticks the checkbox.
        notice.findViewById<View>(R.id.ll_select_agree).performClick()
        assertTrue(notice.findViewById<CheckBox>(R.id.cb_select_agree).isChecked)
        tap(notice.findViewById(R.id.tv_next))
        // The confirm screen is started for a result; the record is kept so that result can be
        // delivered back below.
        val next = shadowOf(notice).nextStartedActivityForResult

        val confirm = Robolectric.buildActivity(RRLogoutAccount2Activity::class.java, next.intent).setup().get()
        tap(confirm.findViewById(R.id.tv_sure))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LogoutDialog)
        // Confirming in the LogoutDialog deletes the account; the confirm screen then finishes
        // with result 1000.
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(waitFor { confirm.isFinishing })
        assertEquals("注销账户成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1000, shadowOf(confirm).resultCode)
        assertFalse(LoginHelper.isLoggedIn())
        // Delivering result 1000 to the notice screen makes it finish too, which closes the whole
        // flow.
        shadowOf(notice).receiveResult(next.intent, 1000, Intent())
        assertTrue(notice.isFinishing)
        // The backend no longer knows the account: the same phone signs up as a new user.
        assertNotEquals(user.id, SettingsKit.login("13800000401").id)
    }
}
