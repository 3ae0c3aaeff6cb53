/*
 * Exercises the home tab's month bill list, the add-bill keypad screen and the bill details screen
 * under Robolectric, hosted by HomeHostActivity, with one BackendStub server shared by the class.
 * Each test starts with local bills, token, phone and session cleared and the device online, then
 * waits until the app has stored a token. Robolectric only records started screens, so every flow
 * runs in a fixed order: tap, started builds the screen from the recorded intent, the test acts on
 * it, and returnResult feeds its result back. Signed-out tests check the bills kept in
 * SharedPreUtils under "billInfoList"; signed-in tests log in through the one-click login and work
 * against the server.
 */
package com.rs.account.ben.ui.home

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.login.verify.UserSession
import com.rs.account.ben.R
import com.rs.account.ben.backend.BackendStub
import com.rs.account.ben.bean.RRFromLoginMsg
import com.rs.account.ben.ui.home.bill.RRAppendBillActivity
import com.rs.account.ben.ui.home.bill.RRBillDetailsActivity
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.SPUtils
import com.rs.account.ben.util.SharedPreUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.yanzhenjie.recyclerview.SwipeMenuLayout
import org.greenrobot.eventbus.EventBus
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** Hosts the home tab the way MainActivity does. */
class HomeHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, so the window and the views created afterwards
        // use it.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // The frame gets R.id.content so the transaction below has a container; commitNow makes
        // the fragment's views exist when setup() returns.
        setContentView(FrameLayout(this).apply { id = R.id.content })
        supportFragmentManager.beginTransaction().add(R.id.content, RRHomeFragment()).commitNow()
    }
}

/** The home month list and the bill screens, logged out (local) and logged in (server). */
@RunWith(RobolectricTestRunner::class)
class HomeBillTest {
    companion object {
        /**
         * Started once in startBackend and stopped after the last test.
         */
        lateinit var backend: BackendStub

        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStub.start().pointAppHere() }
        @AfterClass @JvmStatic fun stopBackend() { backend.stop() }
    }

    private lateinit var ctl: ActivityController<HomeHostActivity>
    private lateinit var home: HomeHostActivity
    /**
     * Captured when the test instance is built; thisMonth, lastMonth, dayLabel and month all
     * derive from it.
     */
    private val cal: Calendar = Calendar.getInstance()
    /**
     * Year, then the zero-padded month: Calendar's month index 2 gives "-03".
     */
    private val month = String.format("%d-%02d", cal[Calendar.YEAR], cal[Calendar.MONTH] + 1)

    @Before fun freshStart() {
        // Clears local bills, token, phone and the session user, so each test starts signed out
        // with no bills.
        SharedPreUtils.getInstance().clearAllData()
        SPUtils.getInstance().put("token", "")
        MmkvUtil.set("phone", "")
        UserSession.getInstance().user = null
        // the device is online
        val cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Gives the active network internet capability, so the app's online checks pass.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // setup() runs the host to resumed; its onCreate adds the home fragment.
        ctl = Robolectric.buildActivity(HomeHostActivity::class.java).setup()
        home = ctl.get()
        // a start with no session registers a tourist first
        waitFor { SPUtils.getInstance().getString("token").isNotEmpty() }
    }

    // ---- helpers: the user's taps, and waiting with the main looper running -------------------

    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Up to 150 rounds of 50 ms on the looper clock plus 20 ms of real sleep, so OkHttp threads
     * can deliver their replies between rounds.
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(150) {
            idle()
            if (what()) return
            Thread.sleep(20)
        }
        // The app reports errors as toasts, so the last toast is the most useful clue when a wait
        // times out.
        throw AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast())
    }

    /** A tap; the app drops a second tap on the same view within a second, so time moves on first. */
    private fun tap(v: View) { idle(1100); v.performClick(); idle() }

    /**
     * Depth-first, in child order; a view that is not VISIBLE skips its whole subtree, so hidden
     * labels never appear in row texts.
     */
    private fun texts(v: View, out: MutableList<String> = ArrayList()): MutableList<String> {
        if (v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    /**
     * Typed findViewById, so call sites name the view type only where they need it.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun list() = home.v<RecyclerView>(R.id.rv_month_bill)
    /** The visible rows of the month list, each as its texts (the swipe button's "删除" left out). */
    private fun rows(): List<String> { idle(200); return list().let { rv -> (0 until rv.childCount).map { texts(rv.getChildAt(it)).joinToString(" ").removeSuffix(" 删除") } } }
    /**
     * Row texts and list children share indexes, so the first matching text picks its child; the
     * assertion message lists every row when nothing matches.
     */
    private fun row(match: (String) -> Boolean): View { val r = rows(); return list().getChildAt(r.indexOfFirst(match).also { assertTrue("no such row in $r", it >= 0) }) }

    /** A finished pull on the refresh layout: it calls the listener the screen set for that direction. */
    private fun pull(down: Boolean) {
        // The listeners are private fields of SmartRefreshLayout, read by reflection; a renamed
        // field makes getDeclaredField throw.
        val layout = home.v<SmartRefreshLayout>(R.id.refresh)
        val listener = SmartRefreshLayout::class.java.getDeclaredField(if (down) "mRefreshListener" else "mLoadMoreListener")
            .apply { isAccessible = true }.get(layout)
        // Calls the listener directly, as a completed pull would, so no touch gesture or animation
        // is needed.
        if (down) (listener as OnRefreshListener).onRefresh(layout) else (listener as OnLoadMoreListener).onLoadMore(layout)
        idle()
    }

    /** Swipes a row open and taps its "删除" button. */
    private fun swipeDelete(match: (String) -> Boolean) {
        // The row must be a SwipeMenuLayout, or the cast throws.
        val layout = row(match) as SwipeMenuLayout
        layout.smoothOpenRightMenu()
        // Gives the open animation time to finish before the button is tapped.
        idle(500)
        // swipe_right is looked up by name, since its id comes from the swipe library's resources;
        // its first child is the delete button.
        layout.findViewById<ViewGroup>(home.resources.getIdentifier("swipe_right", "id", home.packageName)).getChildAt(0).performClick()
        idle()
    }

    /** Taps a bill row and returns the details screen it opened. */
    private fun openDetails(match: (String) -> Boolean): Pair<RRBillDetailsActivity, Intent> {
        // right_view is the tappable part of a bill row; the intent is returned as well, to pair
        // the result with its request later.
        tap(row(match).findViewById(R.id.right_view))
        val (ctl, request) = started<RRBillDetailsActivity>(home)
        return ctl.get() to request
    }

    private fun Activity.texts(vararg ids: Int) = ids.map { v<TextView>(it).text.toString() }
    /**
     * Income and expense totals, exactly as displayed.
     */
    private fun totals() = home.v<TextView>(R.id.tv_income).text.toString() to home.v<TextView>(R.id.tv_expend).text.toString()

    /** Starts the screen the given activity asked for, as Android would. */
    private inline fun <reified T : Activity> started(from: Activity): Pair<ActivityController<T>, Intent> {
        // Only screens started for a result can be followed this way, since this reads the last
        // startActivityForResult request.
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        assertEquals(T::class.java.name, intent.component!!.className)
        // setup() brings the new screen to resumed with the app's own intent.
        return Robolectric.buildActivity(T::class.java, intent).setup() to intent
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private fun returnResult(to: Activity, request: Intent, finished: Activity) {
        val s = shadowOf(finished)
        // receiveResult matches [request] to the request code it was started with and delivers the
        // finished screen's code and data.
        shadowOf(to).receiveResult(request, s.resultCode, s.resultIntent)
        idle()
    }

    /**
     * One keypad tap per character: digits resolve by name to tv_0…tv_9, '.', '+' and '-' to their
     * keys, '=' to tv_finish and '<' to rl_clear; "12+<" taps 1, 2, + and then erases the +.
     */
    private fun keys(a: Activity, typed: String) = typed.forEach { c ->
        val id = when (c) {
            '.' -> R.id.tv_dot; '+' -> R.id.tv_plus; '-' -> R.id.tv_minus; '=' -> R.id.tv_finish; '<' -> R.id.rl_clear
            else -> a.resources.getIdentifier("tv_$c", "id", a.packageName)
        }
        a.findViewById<View>(id).performClick()
    }

    /** Picks a date in the open picker dialog and confirms it. */
    private fun pickDate(at: Calendar) = pickDate(at[Calendar.YEAR], at[Calendar.MONTH] + 1, at[Calendar.DAY_OF_MONTH])
    private fun pickDate(y: Int, m: Int, d: Int) {
        // The picker lives in the latest dialog; both the DatePicker and the "确定" button are found
        // by walking its views.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        // Returns the first view, depth-first, for which [f] gives a value.
        fun <T> find(v: View, f: (View) -> T?): T? = f(v) ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), f) } }
        // DatePicker months are 0-based, hence m - 1.
        find(root) { it as? DatePicker }!!.updateDate(y, m - 1, d)
        // Confirming the dialog hands the date to the screen.
        find(root) { v -> (v as? TextView)?.takeIf { it.text == "确定" } }!!.performClick()
        idle()
    }

    /** "记一笔" on the home screen: type, category, amount keys, date, remark, then 完成. */
    private fun addBill(income: Boolean, category: Int, amount: String, day: Int? = null, remark: String = "", at: Calendar? = day?.let { thisMonth(it) }) {
        tap(home.v(R.id.iv_append_bill))
        val (ctl, request) = started<RRAppendBillActivity>(home)
        val a = ctl.get()
        // The expense page is open by default; ll_income switches to the income categories.
        if (income) tap(a.v(R.id.ll_income))
        // Checked before tapping, so a category that is hidden, clipped or pushed past its row
        // fails here rather than being clicked anyway.
        assertShown(a.v(category))
        tap(a.v(category))
        keys(a, amount)
        // After an expression the finish key reads "="; with "12+3" the first press yields 15, and
        // the press at the end then saves.
        if (a.v<TextView>(R.id.tv_finish).text == "=") keys(a, "=")
        if (at != null) {
            tap(a.v(R.id.tv_time))
            pickDate(at)
        }
        // The remark is typed after the amount and date, right before saving.
        a.v<EditText>(R.id.et_remarks).setText(remark)
        keys(a, "=")
        // Saving can wait on the server when signed in, so the wait runs until the screen finishes
        // itself.
        waitFor { a.isFinishing }
        returnResult(home, request, a)
    }

    /** A category button a user can see and tap: laid out with room for its label inside its row. */
    private fun assertShown(b: TextView) {
        val row = b.parent as View
        // The button must be shown, at least as wide as its label's measured text, and end inside
        // its parent row.
        assertTrue("${b.text} is ${b.width} wide", b.isShown && b.width >= b.paint.measureText(b.text.toString()) && b.right <= row.width)
    }

    /**
     * Works on a clone, so cal itself never moves; only the day changes.
     */
    private fun thisMonth(day: Int) = (cal.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, day) }
    /**
     * Calendar keeps the day while moving back a month; lastMonth(3) is day 3 of the previous
     * month.
     */
    private fun lastMonth(day: Int) = thisMonth(day).apply { add(Calendar.MONTH, -1) }

    /**
     * Empty when nothing has been stored yet.
     */
    private fun localMonths() = SharedPreUtils.getInstance().getDataList("billInfoList").orEmpty()

    /**
     * "%02d月%02d日", so month 3, day 1 gives "03月01日".
     */
    private fun dayLabel(d: Int, m: Int = cal[Calendar.MONTH] + 1) = String.format("%02d月%02d日", m, d)

    // ---- adding bills ----------------------------------------------------------------------------

    @Test fun loggedOut_addExpenseAndIncome_listedUnderTheirDaysWithSums() {
        // "12+3" is evaluated to 15 before saving.
        addBill(income = false, category = R.id.rb_catering, amount = "12+3", day = 1, remark = "午饭")
        // No day is given, so the income lands on today's row.
        addBill(income = true, category = R.id.rb_wages, amount = "200")

        val today = cal[Calendar.DAY_OF_MONTH]
        val r = rows()
        println("rows $r")
        // Income reads "200" and expense "15.00", exactly as the screen formats them.
        assertEquals("200" to "15.00", totals())
        assertTrue(r.any { it.startsWith(dayLabel(today)) && it.contains("星期") && it.contains("收入：200") })
        assertTrue(r.any { it.startsWith(dayLabel(1)) && it.endsWith("支出：15.00") })
        assertTrue(r.contains("餐饮 午饭 -15.00"))
        assertTrue(r.contains("工资 200"))
        // kept on the device, one month entry holding both bills
        val stored = localMonths()
        // Both bills sit in one stored month entry, in this month.
        assertEquals(listOf(month), stored.map { it.date })
        // Counted across every day of that entry.
        assertEquals(2, stored[0].jzHomeBillBean!!.dailyBillDetailList!!.sumOf { it.userAccountBooks!!.size })
    }

    // ---- details, edit and delete ----------------------------------------------------------------

    @Test fun loggedOut_detailsShowTheBill_editMovesIt_deleteRemovesIt() {
        addBill(income = false, category = R.id.rb_catering, amount = "15", day = 1, remark = "午饭")
        val (details, request) = openDetails { it.startsWith("餐饮") }
        val fields = intArrayOf(R.id.tv_type_name, R.id.tv_bill_name, R.id.tv_amount, R.id.tv_time, R.id.tv_remarks)
        // The date shows as "yyyy-MM-dd", built from month and day 01.
        assertEquals(listOf("支出", "餐饮", "15", "$month-01", "午饭"), details.texts(*fields))

        // edit: new amount, an income category, another day
        tap(details.v(R.id.tv_editor))
        val (editCtl, editRequest) = started<RRAppendBillActivity>(details)
        val edit = editCtl.get()
        // Typing 8 in the edit screen replaces the old 15 rather than appending to it.
        keys(edit, "8")
        tap(edit.v(R.id.ll_income))
        tap(edit.v(R.id.rb_wages))
        tap(edit.v(R.id.tv_time))
        pickDate(thisMonth(2))
        keys(edit, "=")
        // Pressing "=" with a plain amount saves and finishes the edit screen at once.
        assertTrue(edit.isFinishing)
        returnResult(details, editRequest, edit)
        // The details screen shows the edited bill after the edit screen's result reaches it.
        assertEquals(listOf("收入", "工资", "8", "$month-02", "午饭"), details.texts(*fields))
        // back on the list: the bill moved to its new day and type
        details.finish()
        // The details screen's result, handed back, makes the list reload.
        returnResult(home, request, details)
        assertTrue(rows().any { it.startsWith(dayLabel(2)) && it.endsWith("收入：8") })
        assertTrue(rows().contains("工资 午饭 8"))
        assertEquals("8" to "0", totals())

        // delete it from its details screen
        val (again, request2) = openDetails { it.startsWith("工资") }
        tap(again.v(R.id.tv_delete))
        // The confirm dialog has its own tv_delete, distinct from the screen's.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        assertTrue(again.isFinishing)
        returnResult(home, request2, again)
        // With no bills the list is hidden and the empty-month view shown.
        assertEquals(View.GONE, list().visibility)
        assertEquals(View.VISIBLE, home.v<View>(R.id.ll_month_no_bill).visibility)
        assertEquals("0" to "0", totals())
    }

    /** An operator typed and deleted again saves the amount; an edit of the type alone moves the bill to the other totals. */
    @Test fun loggedOut_deletedOperatorKeepsTheAmount_typeOnlyEditMovesTheTotals() {
        // The backspace erases the "+", so the amount saved is 12.
        addBill(income = false, category = R.id.rb_catering, amount = "12+<", day = 1)
        assertEquals("0" to "12", totals())

        val (details, request) = openDetails { it.startsWith("餐饮") }
        tap(details.v(R.id.tv_editor))
        val (editCtl, editRequest) = started<RRAppendBillActivity>(details)
        val edit = editCtl.get()
        tap(edit.v(R.id.ll_income))
        tap(edit.v(R.id.rb_wages))
        // Only the type and category change; "=" saves the unchanged amount of 12.
        keys(edit, "=")
        returnResult(details, editRequest, edit)
        details.finish()
        returnResult(home, request, details)
        assertEquals("12" to "0", totals())
        assertTrue(rows().contains("工资 12"))
        // The stored bill's type name follows the edit too.
        assertEquals("收入", localMonths()[0].jzHomeBillBean!!.dailyBillDetailList!![0].userAccountBooks!![0].billTypeName)
    }

    /** A delete that can't reach the server shows the error and keeps the screen; leaving during a delete shows nothing. */
    @Test fun loggedIn_failedDeleteShowsTheError_leavingDuringADeleteShowsNothing() {
        val app = home.application
        // The one-click login reads the device's number, which needs this permission and a line
        // number.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setLine1Number("13800138001")
        // JVerificationInterface keeps its state for the whole process, so it is set up only if no
        // earlier test did.
        if (!cn.jiguang.verifysdk.api.JVerificationInterface.isInitSuccess()) cn.jiguang.verifysdk.api.JVerificationInterface.init(app, 7000, null)
        tap(home.v(R.id.ll_no_login_hint))
        // Storing the device's number as the phone marks the login as complete.
        waitFor { MmkvUtil.getString("phone") == "13800138001" }
        addBill(income = false, category = R.id.rb_catering, amount = "10")
        waitFor { rows().any { it.startsWith("餐饮") } }
        tap(row { it.startsWith("餐饮") }.findViewById(R.id.right_view))
        val (ctl, _) = started<RRBillDetailsActivity>(home)
        val details = ctl.get()

        // Nothing listens on port 1 of the loopback address, so each request fails to connect; the
        // finally block points the app back at the server even if the wait fails.
        System.setProperty(BackendStub.API_HOST_PROPERTY, "http://127.0.0.1:1/")
        try {
            tap(details.v(R.id.tv_delete))
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
            // The error toast carries the exception's name.
            waitFor { ShadowToast.getTextOfLatestToast().orEmpty().contains("ConnectException") }
        } finally {
            backend.pointAppHere()
        }
        // A failed delete keeps the details screen open.
        assertTrue(!details.isFinishing)

        // the user leaves while the delete is on its way
        tap(details.v(R.id.tv_delete))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        // Runs the confirm click's work, sending the delete, before the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idle()
        ctl.pause().stop().destroy()
        idle()
        // The newest toast is still the earlier ConnectException one, so the delete that finished
        // after leaving showed nothing.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ConnectException"))
    }

    // ---- swipe to delete -------------------------------------------------------------------------

    @Test fun loggedOut_swipeDeletesABillAndAWholeDay() {
        addBill(income = false, category = R.id.rb_catering, amount = "10", day = 1)
        addBill(income = false, category = R.id.rb_shopping, amount = "20", day = 1)
        addBill(income = true, category = R.id.rb_wages, amount = "5", day = 2)
        assertEquals("5" to "30", totals())

        // Swiping a bill row deletes that bill alone; its day row remains with the other expense's
        // sum.
        swipeDelete { it.startsWith("餐饮") }
        assertTrue(rows().none { it.startsWith("餐饮") })
        assertTrue(rows().any { it.startsWith(dayLabel(1)) && it.endsWith("支出：20") })
        assertEquals("5" to "20", totals())

        // Swiping a day row deletes the whole day with its bills.
        swipeDelete { it.startsWith(dayLabel(2)) }
        // substringBefore drops the weekday text from the day row.
        assertEquals(listOf(dayLabel(1), "购物 -20"), rows().map { it.substringBefore(" 星期") })
        assertEquals("0" to "20", totals())
        // The stored month keeps one day entry after the whole day was deleted.
        assertEquals(1, localMonths()[0].jzHomeBillBean!!.dailyBillDetailList!!.size)
    }

    // ---- months ----------------------------------------------------------------------------------

    @Test fun loggedOut_monthPickerAndPullBetweenMonths() {
        addBill(income = false, category = R.id.rb_catering, amount = "10", day = 1)
        // The second bill is dated in the previous month, so this month's totals hold only the
        // first.
        addBill(income = false, category = R.id.rb_shopping, amount = "20", at = lastMonth(3))
        val last = lastMonth(1)
        assertEquals("0" to "10", totals())

        tap(home.v(R.id.ll_month_choose))
        pickDate(last)
        // The month label shows the two-digit month.
        assertEquals(String.format("%02d", last[Calendar.MONTH] + 1), home.v<TextView>(R.id.tv_month).text)
        assertTrue(rows().contains("购物 -20"))
        assertEquals("0" to "20", totals())

        // pull down: the next month with bills
        pull(down = true)
        // A pull down moves to the later month with bills, this one.
        waitFor { rows().contains("餐饮 -10") }
        assertEquals(String.format("%02d", cal[Calendar.MONTH] + 1), home.v<TextView>(R.id.tv_month).text)
        // pull up: the month before
        pull(down = false)
        // A pull up goes back to the earlier month.
        waitFor { rows().contains("购物 -20") }
        assertEquals("0" to "20", totals())
    }

    // ---- logged in: the server's bills -----------------------------------------------------------

    @Test fun loggedIn_localBillsUploadedOnce_thenAddEditDeleteOnTheServer() {
        addBill(income = false, category = R.id.rb_catering, amount = "10", day = 1)

        // one-click login with the device's number
        val app = home.application
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setLine1Number("13800138000")
        if (!cn.jiguang.verifysdk.api.JVerificationInterface.isInitSuccess()) cn.jiguang.verifysdk.api.JVerificationInterface.init(app, 7000, null)
        tap(home.v(R.id.ll_no_login_hint))
        // Logging in uploads the local bills; the local store empties once they are sent.
        waitFor { MmkvUtil.getString("phone") == "13800138000" && localMonths().isEmpty() }
        waitFor { rows().any { it.startsWith("餐饮") } }
        assertTrue(localMonths().isEmpty())

        // new bill on the server; the local one was sent once only
        addBill(income = true, category = R.id.rb_wages, amount = "300")
        waitFor { rows().any { it.startsWith("工资") } }
        // Exactly one such row, so the upload was not repeated after the login.
        assertEquals(1, rows().count { it.startsWith("餐饮") })

        // edit and delete through the details screen
        val (details, request) = openDetails { it.startsWith("工资") }
        tap(details.v(R.id.tv_editor))
        val (editCtl, editRequest) = started<RRAppendBillActivity>(details)
        // Types 350 in place of 300 and saves in one go.
        keys(editCtl.get(), "350=")
        waitFor { editCtl.get().isFinishing }
        returnResult(details, editRequest, editCtl.get())
        assertEquals("350", details.v<TextView>(R.id.tv_amount).text.toString())
        details.finish()
        returnResult(home, request, details)
        waitFor { rows().any { it.startsWith("工资") && it.contains("350") } }
        val (again, request2) = openDetails { it.startsWith("工资") }
        tap(again.v(R.id.tv_delete))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        waitFor { again.isFinishing }
        returnResult(home, request2, again)
        waitFor { rows().none { it.startsWith("工资") } }

        // swipe away the uploaded bill's whole day
        swipeDelete { it.startsWith(dayLabel(1)) }
        // Deleting the only day left empties the month, hiding the list.
        waitFor { list().visibility == View.GONE }
        assertEquals(View.VISIBLE, home.v<View>(R.id.ll_month_no_bill).visibility)
    }

    /** An upload refused as logged out keeps the local bills for the next login. */
    @Test fun uploadRefusedAsLoggedOut_keepsTheLocalBills() {
        addBill(income = false, category = R.id.rb_catering, amount = "10", day = 1)
        // a login whose session the server no longer knows
        MmkvUtil.set("phone", "13800138000")
        // A token the server does not know, with a phone stored as a login leaves them.
        SPUtils.getInstance().put("token", "no-such-token")
        // The same event a finished login sends, which starts the upload of local bills.
        EventBus.getDefault().post(RRFromLoginMsg(1))
        waitFor { ShadowToast.getTextOfLatestToast() == "登录失效，请重新登录" }
        waitFor { list().visibility == View.VISIBLE && rows().contains("餐饮 -10") }
        // The local month stays stored after the refused upload, ready for the next login.
        assertEquals(listOf(month), localMonths().map { it.date })
    }

    /** Leaving the home tab while its month request is out does not crash the app. */
    @Test fun loggedIn_leavingWhileTheMonthLoads_noCrash() {
        // A stored phone, as a login leaves, so the month request goes to the server.
        MmkvUtil.set("phone", "13800138000")
        val crashes = ArrayList<Throwable>()
        val handler = Thread.currentThread().uncaughtExceptionHandler
        // Exceptions that reach this thread's uncaught handler are collected instead of ending the
        // run; the old handler is restored in finally.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            tap(home.v(R.id.ll_month_choose))
            pickDate(lastMonth(1)) // the month's request goes out
            // The host is destroyed while the month's request may still be on its way.
            ctl.pause().stop().destroy()
            idle(500)
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    // ---- rules the bill screens rest on ----------------------------------------------------------

    @Test fun keypad_limitsArithmeticAndRefusedAmounts() {
        tap(home.v(R.id.iv_append_bill))
        val a = started<RRAppendBillActivity>(home).first.get()
        tap(a.v(R.id.rb_catering))
        val amount = { a.v<TextView>(R.id.tv_amount).text.toString() }
        // "=" with nothing typed is refused with a toast.
        keys(a, "=")
        assertEquals("输入金额必须大于0~", ShadowToast.getTextOfLatestToast())
        keys(a, "123456789")
        // Amounts stop at 8 digits: the ninth key, 9, is ignored.
        assertEquals("12345678", amount())
        // Eight backspaces clear all eight digits.
        keys(a, "<<<<<<<<")
        keys(a, "1.234+2.2")
        // Decimals stop at two places, so the 4 in "1.234" is ignored.
        assertEquals("1.23+2.2", amount())
        keys(a, "-")
        // A second operator first evaluates the pending one: 1.23 + 2.2 = 3.43, then "-" is
        // appended.
        assertEquals("3.43-", amount())
        keys(a, "5=")
        // 3.43 - 5 = -1.57.
        assertEquals("-1.57", amount())
        keys(a, "=")
        // A result below zero is refused like zero: the toast shows and nothing is saved.
        assertEquals("输入金额必须大于0~", ShadowToast.getTextOfLatestToast())
        assertTrue(!a.isFinishing && localMonths().isEmpty())
    }

    /** The categories sit in rows; later rows show, can be tapped, and stay one choice with the first. */
    @Test fun categories_everyRowShows_laterOnesTapped_oneChoiceAcrossRows() {
        // Both categories sit in later rows, one expense and one income.
        addBill(income = false, category = R.id.rb_elders, amount = "5", day = 1)
        addBill(income = true, category = R.id.rb_jlother, amount = "1")
        assertTrue(rows().containsAll(listOf("长辈 -5", "其他 1")))

        tap(home.v(R.id.iv_append_bill))
        val a = started<RRAppendBillActivity>(home).first.get()
        // Collects every RadioButton under [v], depth-first, across the category rows.
        fun buttons(v: View): List<RadioButton> = (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { buttons(g.getChildAt(it)) } } ?: listOfNotNull(v as? RadioButton)
        val expense = buttons(a.v(R.id.mrg_expend))
        // The expense page holds 33 categories.
        assertEquals(33, expense.size)
        expense.forEach { assertShown(it) }
        tap(expense[0])
        tap(a.v(R.id.rb_li_wu))
        // Checking a button in a later row unchecks the one in the first row, so only one stays
        // checked.
        assertEquals(listOf(R.id.rb_li_wu), expense.filter { it.isChecked }.map { it.id })
        tap(a.v(R.id.ll_income))
        buttons(a.v(R.id.mrg_income)).forEach { assertShown(it) }
    }

    @Test fun localIds_stayUniqueAfterADelete_soTheRightBillIsDeleted() {
        addBill(income = false, category = R.id.rb_catering, amount = "10", day = 1)
        // Both bills fall on day 1, so the delete below leaves the shopping one there.
        addBill(income = false, category = R.id.rb_shopping, amount = "20", day = 1)
        swipeDelete { it.startsWith("餐饮") }
        addBill(income = false, category = R.id.rb_snacks, amount = "30", day = 1)

        // The snack bill was added after a delete; deleting it must not remove the shopping bill.
        val (details, request) = openDetails { it.startsWith("零食") }
        tap(details.v(R.id.tv_delete))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        returnResult(home, request, details)
        assertTrue(rows().contains("购物 -20"))
        assertTrue(rows().none { it.startsWith("零食") })
        // Only the shopping bill's 20 remains in the totals.
        assertEquals("0" to "20", totals())
    }
}
