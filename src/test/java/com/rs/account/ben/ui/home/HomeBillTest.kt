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
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.login.verify.UserSession
import com.rs.account.ben.R
import com.rs.account.ben.backend.BackendStub
import com.rs.account.ben.ui.home.bill.RRAppendBillActivity
import com.rs.account.ben.ui.home.bill.RRBillDetailsActivity
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.SPUtils
import com.rs.account.ben.util.SharedPreUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeMenuLayout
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

/** Hosts the home tab the way MainActivity does (its own build is another issue's). */
class HomeHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.content })
        supportFragmentManager.beginTransaction().add(R.id.content, RRHomeFragment()).commitNow()
    }
}

/** Issue 4, jobs 1-5: the home month list and the bill screens, logged out (local) and logged in (server). */
@RunWith(RobolectricTestRunner::class)
class HomeBillTest {
    companion object {
        lateinit var backend: BackendStub

        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStub.start().pointAppHere() }
        @AfterClass @JvmStatic fun stopBackend() { backend.stop() }
    }

    private lateinit var home: HomeHostActivity
    private val cal: Calendar = Calendar.getInstance()
    private val month = String.format("%d-%02d", cal[Calendar.YEAR], cal[Calendar.MONTH] + 1)

    @Before fun freshStart() {
        SharedPreUtils.getInstance().clearAllData()
        SPUtils.getInstance().put("token", "")
        MmkvUtil.set("phone", "")
        UserSession.getInstance().user = null
        home = Robolectric.buildActivity(HomeHostActivity::class.java).setup().get()
        // a start with no session registers a tourist first
        waitFor { SPUtils.getInstance().getString("token").isNotEmpty() }
    }

    // ---- helpers: the user's taps, and waiting with the main looper running -------------------

    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitFor(what: () -> Boolean) {
        repeat(150) {
            idle()
            if (what()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast())
    }

    /** A tap; the app drops a second tap on the same view within a second, so time moves on first. */
    private fun tap(v: View) { idle(1100); assertTrue(v.performClick()); idle() }

    private fun texts(v: View, out: MutableList<String> = ArrayList()): MutableList<String> {
        if (v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun list() = home.v<RecyclerView>(R.id.rv_month_bill)
    private fun rows(): List<String> { idle(200); return list().let { rv -> (0 until rv.childCount).map { texts(rv.getChildAt(it)).joinToString(" ") } } }
    private fun totals() = home.v<TextView>(R.id.tv_income).text.toString() to home.v<TextView>(R.id.tv_expend).text.toString()

    /** Starts the screen the given activity asked for, as Android would. */
    private inline fun <reified T : Activity> started(from: Activity): Pair<ActivityController<T>, Intent> {
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup() to intent
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private fun returnResult(to: Activity, request: Intent, finished: Activity) {
        val s = shadowOf(finished)
        shadowOf(to).receiveResult(request, s.resultCode, s.resultIntent)
        idle()
    }

    private fun keys(a: Activity, typed: String) = typed.forEach { c ->
        val id = when (c) {
            '.' -> R.id.tv_dot; '+' -> R.id.tv_plus; '-' -> R.id.tv_minus; '=' -> R.id.tv_finish; '<' -> R.id.rl_clear
            else -> a.resources.getIdentifier("tv_$c", "id", a.packageName)
        }
        a.findViewById<View>(id).performClick()
    }

    /** Picks a date in the open picker dialog and confirms it. */
    private fun pickDate(y: Int, m: Int, d: Int) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        fun <T> find(v: View, f: (View) -> T?): T? = f(v) ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), f) } }
        find(root) { it as? DatePicker }!!.updateDate(y, m - 1, d)
        find(root) { v -> (v as? TextView)?.takeIf { it.text == "确定" } }!!.performClick()
        idle()
    }

    /** "记一笔" on the home screen: type, category, amount keys, date, remark, then 完成. */
    private fun addBill(income: Boolean, category: Int, amount: String, day: Int? = null, m: Int? = null, remark: String = "") {
        tap(home.v(R.id.iv_append_bill))
        val (ctl, request) = started<RRAppendBillActivity>(home)
        val a = ctl.get()
        if (income) tap(a.v(R.id.ll_income))
        tap(a.v(category))
        keys(a, amount)
        if (a.v<TextView>(R.id.tv_finish).text == "=") keys(a, "=")
        if (day != null) {
            tap(a.v(R.id.tv_time))
            pickDate(cal[Calendar.YEAR], m ?: (cal[Calendar.MONTH] + 1), day)
        }
        a.v<EditText>(R.id.et_remarks).setText(remark)
        keys(a, "=")
        waitFor { a.isFinishing }
        returnResult(home, request, a)
    }

    private fun localMonths() = SharedPreUtils.getInstance().getDataList("billInfoList").orEmpty()

    private fun dayLabel(d: Int, m: Int = cal[Calendar.MONTH] + 1) = String.format("%02d月%02d日", m, d)

    // ---- job 1 -----------------------------------------------------------------------------------

    @Test fun job1_loggedOut_addExpenseAndIncome_listedUnderTheirDaysWithSums() {
        addBill(income = false, category = R.id.rb_catering, amount = "12+3", day = 1, remark = "午饭")
        addBill(income = true, category = R.id.rb_wages, amount = "200")

        val today = cal[Calendar.DAY_OF_MONTH]
        val r = rows()
        println("job1 rows $r")
        assertEquals("200" to "15.00", totals())
        assertTrue(r.any { it.startsWith(dayLabel(today)) && it.contains("星期") && it.contains("收入：200") })
        assertTrue(r.any { it.startsWith(dayLabel(1)) && it.endsWith("支出：15.00") })
        assertTrue(r.contains("餐饮 午饭 -15.00"))
        assertTrue(r.contains("工资 200"))
        // kept on the device, one month entry holding both bills
        val stored = localMonths()
        assertEquals(listOf(month), stored.map { it.date })
        assertEquals(2, stored[0].jzHomeBillBean!!.dailyBillDetailList!!.sumOf { it.userAccountBooks!!.size })
    }
}
