/*
 * Tests the all-settings screen and the screens it leads to: the version row and update download,
 * the agreement and help web pages, feedback, the protection checklist and the generic H5 page.
 * Each test builds a fresh RRSettingAllActivity with settings() and taps a row. open() then turns
 * the intent that the row started into the real next activity, so that activity's behaviour can be
 * checked too. The BackendStub server answers update checks, agreement addresses and feedback.
 * Tests that change what it offers, or where the app sends its requests, undo the change in a
 * finally block so later tests see the default setup.
 */
package com.rs.account.ben.ui.home.setting

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.dialog.DownloadDialog
import app.dialog.InfoDialog
import com.rs.account.ben.R
import com.rs.account.ben.backend.BackendStub
import com.rs.account.ben.ui.home.setting.SettingsKit.stub
import com.rs.account.ben.ui.home.setting.SettingsKit.tap
import com.rs.account.ben.ui.home.setting.SettingsKit.waitFor
import com.rs.account.ben.ui.mine.RRFeedbackActivity
import com.rs.account.ben.ui.mine.RRProtectActivity
import com.rs.account.ben.ui.mine.UsageDialogActivity
import com.rs.account.ben.ui.wb.RROtherH5Activity
import com.rs.account.ben.ui.wb.RRWebActivity
import com.rs.account.ben.ui.wb.RRWebHelper
import com.rs.account.ben.util.MmkvUtil
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RRSettingAllActivityTest {
    companion object {
        /**
         * One server serves every test in the class and is stopped after the last test.
         */
        @BeforeClass @JvmStatic fun up() = SettingsKit.start()
        @AfterClass @JvmStatic fun down() = SettingsKit.stop()
    }

    /**
     * Before each test the device is given a network with internet access, because the app checks
     * connectivity before making requests.
     */
    @Before fun online() = SettingsKit.online()

    private fun settings() = Robolectric.buildActivity(RRSettingAllActivity::class.java).setup().get()

    /**
     * Removes the next started intent from the queue, asserts that it targets type, and builds
     * that activity from it so its extras carry over. A second call after the same tap finds no
     * intent and fails.
     */
    private fun <T : Activity> open(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Returns the URL the screen last asked its WebView to load; the tests poll it because some
     * pages fetch their address first.
     */
    private fun loaded(web: Activity) = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    @Test
    fun versionShowsAndTheUpdateCheckAsksTheBackend() {
        val act = settings()
        assertEquals("1.0.0", act.findViewById<TextView>(R.id.tv_code).text.toString())
        tap(act.findViewById(R.id.cl_version))
        // When no update is on offer, the backend's answer leads to the up-to-date toast.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "您已是最新版本" })

        // 100000 bytes of a repeating pattern, so the byte-by-byte comparisons below fail on any
        // truncation or reordering.
        val apk = ByteArray(100_000) { (it % 251).toByte() }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // From here on, the stub answers version checks with 1.2.0, its notes and this file.
        stub.offerUpdate("1.2.0", "修复了已知问题", apk, "false")
        // The finally block withdraws the offer even when an assertion fails; otherwise the next
        // version check in any test would find an update.
        try {
            tap(act.findViewById(R.id.cl_version))
            assertTrue(waitFor { ShadowDialog.getLatestDialog() is DownloadDialog })
            val dialog = ShadowDialog.getLatestDialog() as DownloadDialog
            assertTrue(dialog.isShowing)
            assertEquals("V1.2.0", dialog.findViewById<TextView>(R.id.versionTV).text.toString())
            assertEquals("修复了已知问题", dialog.findViewById<TextView>(R.id.testTV).text.toString())

            // 立即更新: the offered file is downloaded to the device and handed to the installer
            tap(dialog.downloadButton)
            // peekNextStartedActivity leaves the intent in the queue, so the nextStartedActivity
            // call below still receives it.
            assertTrue(waitFor { shadowOf(act).peekNextStartedActivity() != null })
            val install = shadowOf(act).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)
            // The download is saved under filesDir/xiya/xiya.apk. The installer intent's content
            // URI must return the same bytes, which shows the file was handed over intact.
            assertArrayEquals(apk, File(act.filesDir, "xiya/xiya.apk").readBytes())
            assertArrayEquals(apk, act.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() })
            assertEquals(100, dialog.progressBar.progress)
            assertEquals("下载完成", dialog.findViewById<TextView>(R.id.statusTV).text.toString())
            // The dialog is dismissed so that the next check can tell the 1.3.0 dialog apart from
            // this one.
            dialog.dismiss()

            // an address that answers 404: the failure shows and the buttons come back
            stub.offerUpdate("1.3.0", "新功能", null, "false")
            tap(act.findViewById(R.id.cl_version))
            // The version is checked so that the dismissed 1.2.0 dialog, which may still be the
            // latest one, is not taken by mistake.
            assertTrue(waitFor { ShadowDialog.getLatestDialog().let { it is DownloadDialog && it.version == "1.3.0" } })
            val failing = ShadowDialog.getLatestDialog() as DownloadDialog
            tap(failing.downloadButton)
            assertTrue(waitFor { failing.findViewById<TextView>(R.id.statusTV).text.toString() == "下载失败" })
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
            // After the failure, the download buttons are visible again and the progress bar is
            // hidden.
            assertEquals(View.VISIBLE to View.GONE, failing.downloadLayout.visibility to failing.progressBar.visibility)
            // No installer screen is started after a failed download.
            assertNull(shadowOf(act).nextStartedActivity)
        } finally {
            // Passing null for every argument withdraws the update offer.
            stub.offerUpdate(null, null, null, null)
        }
    }

    @Test
    fun helpAndAgreementPagesOpenWithTheBackendsUrls() {
        val act = settings()
        // Each row is paired with the page name expected in the address, baseUrl +
        // agreement/<page>.html, so the "sdk" row should load agreement/sdk.html.
        val rows = listOf(R.id.rl_xy to "user", R.id.cl_privacy to "privacy", R.id.rl_sdk to "sdk", R.id.rl_detailed to "detail")
        for ((row, page) in rows) {
            tap(act.findViewById(row))
            val web = open(act, RRWebActivity::class.java)
            // The page name is the assertion message, so a failure shows which row loaded the
            // wrong address.
            assertTrue(page, waitFor { loaded(web) == stub.baseUrl() + "agreement/$page.html" })
        }
        tap(act.findViewById(R.id.cl_help))
        // The help address is checked straight away, without a wait, against a fixed address that
        // does not depend on the stub's base URL.
        assertEquals("https://h5.docs.example/agreement/help.html", loaded(open(act, RRWebActivity::class.java)))

        // The agreement dialog's links (type 1) use the stored address, fetching it when none is stored.
        MmkvUtil.set("privacy_agreement", "")
        // Type 1 is the path the agreement dialog's links use.
        RRWebHelper.showWeb(act, "privacy_agreement", "隐私协议", 1)
        val web = open(act, RRWebActivity::class.java)
        assertTrue(waitFor { loaded(web) == stub.baseUrl() + "agreement/privacy.html" })

        // A list page that is not stored and cannot be fetched shows the error page, and no more requests go out.
        MmkvUtil.set("sdk_list_agreement", "")
        // Port 1 on localhost refuses connections, so the address fetch fails.
        System.setProperty(BackendStub.API_HOST_PROPERTY, "http://127.0.0.1:1/")
        try {
            tap(act.findViewById(R.id.rl_sdk))
            val failed = open(act, RRWebActivity::class.java)
            assertTrue(waitFor { loaded(failed) == "https://error/" })
        } finally {
            // pointAppHere points the app back at the stub even if an assertion above has failed.
            stub.pointAppHere()
        }
    }

    @Test
    fun feedbackIsSentToTheBackend() {
        val act = settings()
        tap(act.findViewById(R.id.cl_opinion))
        val feedback = open(act, RRFeedbackActivity::class.java)
        // Submitting with no content shows the prompt toast, and nothing reaches the backend.
        tap(feedback.findViewById(R.id.tv_submit))
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())

        feedback.findViewById<EditText>(R.id.et_content).setText("希望能按周查看图表")
        feedback.findViewById<EditText>(R.id.et_contact).setText("13800000009")
        tap(feedback.findViewById(R.id.tv_submit))
        assertTrue(waitFor { feedback.isFinishing })
        // single() fails when there are zero or several entries, which also proves that the empty
        // submit sent nothing.
        val sent = stub.feedback().single()
        assertEquals("希望能按周查看图表", sent["content"])
        assertEquals("13800000009", sent["contactInformation"])
        // The app attaches its version name, the same 1.0.0 that the version row shows.
        assertEquals("1.0.0", sent["appVersion"])
    }

    @Test
    fun protectionChecklistShowsEachStateAndOpensItsSetting() {
        val app = RuntimeEnvironment.getApplication()
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notifications are turned off before the screen is built, so the checklist's first
        // display reflects it.
        shadowOf(notifications).setNotificationsEnabled(false)
        val act = settings()
        // The row is hidden in settings; its click handler is how the code reaches the screen.
        assertEquals(View.GONE, act.findViewById<View>(R.id.cl_permissions).visibility)
        // tap reaches the click handler even though the row is hidden.
        tap(act.findViewById(R.id.cl_permissions))
        val intent = shadowOf(act).nextStartedActivity
        // The controller is kept so the screen can later be paused and resumed to refresh its
        // states.
        val controller = Robolectric.buildActivity(RRProtectActivity::class.java, intent).setup()
        val protect = controller.get()
        val text = { id: Int -> protect.findViewById<TextView>(id).text.toString() }
        // The counter and both row labels reflect notifications being off and the storage
        // permission not being granted.
        assertEquals("4", text(R.id.tv_num))
        assertEquals("去修复", text(R.id.tv_safe_nit))
        assertEquals("去开启", text(R.id.tv_bz))

        // The notification row opens the system's notification settings for this app's package.
        protect.findViewById<View>(R.id.pro_safe_notifa).performClick()
        val settingsScreen = shadowOf(protect).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settingsScreen.action)
        assertEquals(protect.packageName, settingsScreen.getStringExtra("android.provider.extra.APP_PACKAGE"))
        // After 600 ms of simulated time a usage guide screen has been started on top of the
        // settings.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val guide = open(protect, UsageDialogActivity::class.java)
        guide.findViewById<View>(R.id.tv_usage_know).performClick()
        assertTrue(guide.isFinishing)

        // The storage row shows an InfoDialog and starts no screen.
        protect.findViewById<View>(R.id.pro_bz).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is InfoDialog)

        shadowOf(notifications).setNotificationsEnabled(true)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        // Pausing and resuming makes the screen read the states again, so the labels change after
        // the grant without the screen being rebuilt.
        controller.pause().resume()
        assertEquals("已修复", text(R.id.tv_safe_nit))
        // A row that has been fixed is disabled and can no longer be tapped.
        assertFalse(protect.findViewById<View>(R.id.pro_safe_notifa).isEnabled)
        assertEquals("已开启", text(R.id.tv_bz))
    }

    @Test
    fun otherH5PageOpensTheGivenUrlWithItsTitle() {
        val act = settings()
        RRWebHelper.showOtherH5(act, "https://h5.partner.example/loan.html", "贷款计算")
        val page = open(act, RROtherH5Activity::class.java)
        assertEquals("贷款计算", page.findViewById<TextView>(R.id.tv_title).text.toString())
        // The page loads the given URL as it was passed in.
        assertEquals("https://h5.partner.example/loan.html", loaded(page))
        page.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(page.isFinishing)
        // Back finishes the page without starting any other screen.
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
