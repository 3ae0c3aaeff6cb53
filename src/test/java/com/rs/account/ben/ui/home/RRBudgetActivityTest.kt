/*
 * Drives the budget screen under Robolectric against one backend stub kept for the whole class. It
 * covers the month's total, category budgets, the rules on amounts, an expired login and an
 * offline start. The first three tests sign in with their own phone numbers and seed expenses or
 * budgets through the stub before opening the screen. The last two set stored session values
 * directly instead. Popups are read from the application's latest showing popup window and dialogs
 * from ShadowDialog, and waitFor guards each step whose result arrives later.
 */
package com.rs.account.ben.ui.home

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rs.account.ben.R
import com.rs.account.ben.backend.BackendStub
import com.rs.account.ben.ui.home.BudgetAreaTests.addExpenses
import com.rs.account.ben.ui.home.BudgetAreaTests.layout
import com.rs.account.ben.ui.home.BudgetAreaTests.login
import com.rs.account.ben.ui.home.BudgetAreaTests.online
import com.rs.account.ben.ui.home.BudgetAreaTests.postJson
import com.rs.account.ben.ui.home.BudgetAreaTests.waitFor
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.SPUtils
import com.rs.account.ben.view.CirclePgBar
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RRBudgetActivityTest {
    companion object {
        /**
         * Shared by every test; startBackend fills it before the first test and stopBackend stops
         * it after the last.
         */
        private lateinit var stub: BackendStub

        @BeforeClass @JvmStatic
        fun startBackend() { stub = BackendStub.start().pointAppHere() }

        @AfterClass @JvmStatic
        fun stopBackend() = stub.stop()
    }

    /**
     * The current month as yyyy-MM. It dates the seeded expenses and budgets and is also passed to
     * the screen, so both fall in the same month.
     */
    private val month = SimpleDateFormat("yyyy-MM").format(Date())

    private fun open(): RRBudgetActivity {
        // The screen takes its month from the "month" extra, and setup() carries the activity
        // through create, start, resume and visible.
        val intent = Intent(RuntimeEnvironment.getApplication(), RRBudgetActivity::class.java).putExtra("month", month)
        return Robolectric.buildActivity(RRBudgetActivity::class.java, intent).setup().get()
    }

    /**
     * Returns null unless a popup is showing, which lets tests assert that a popup stayed open; a
     * dismissed popup can still be the latest one, hence the isShowing check.
     */
    private fun popup(): View? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Types [amount] into the open amount popup and confirms. */
    private fun enterAmount(amount: String) {
        val p = popup()!!
        p.findViewById<EditText>(R.id.ed_bill_money).setText(amount)
        p.findViewById<View>(R.id.tv_sure).performClick()
    }

    /** The category budget row at [index], laid out. */
    private fun row(a: RRBudgetActivity, index: Int): View {
        layout(a.window.decorView)
        val rv = a.findViewById<RecyclerView>(R.id.rv_budget)
        // Adapter positions count the header views first, so data index 0 with one header is
        // position 1. The layout call beforehand makes the RecyclerView bind its holders, without
        // which the lookup returns null.
        return rv.findViewHolderForAdapterPosition(index + a.jDBudgetAapter!!.headerLayoutCount)!!.itemView
    }

    @Test
    fun setTotalAndCategoryBudgetsThatFollowTheMonthsExpenses() {
        online()
        val token = login(stub, "13800000101")
        // Seeds 300 + 50 = 350 spent in the month, the figure the checks below rely on.
        addExpenses(stub, token, "$month-03", "餐饮" to "300", "交通" to "50")
        val a = open()

        // No budget yet: the screen asks for the month's total.
        waitFor("total popup") { popup() != null }
        assertEquals("每月总预算", popup()!!.text(R.id.tv_title))
        enterAmount("1000")
        val root = a.window.decorView
        waitFor("total shown") { root.text(R.id.tv_budget) == "1000.00" }
        // With 1000 budgeted and 350 spent, the remainder is 1000 − 350 = 650. The percent shown
        // is the remaining share, 650 / 1000 = 65%, and the ring's progress takes the same value.
        assertEquals("350.00", root.text(R.id.tv_expend))
        assertEquals("650.00", root.text(R.id.tv_residue))
        assertEquals("65%", root.text(R.id.tv_percent))
        assertEquals(65, a.findViewById<CirclePgBar>(R.id.circle_pgbar).progress)

        // A category budget: pick the category, then its amount; 300 spent on 200 is overspent.
        a.findViewById<View>(R.id.rl_append_budget).performClick()
        // The add button starts the category chooser for a result. The chooser is built from that
        // intent and finishes when a category is tapped, and its result is handed back so the
        // amount popup for 餐饮 opens.
        val pick = shadowOf(a).nextStartedActivityForResult
        val chooser = Robolectric.buildActivity(RRAppendBudgetActivity::class.java, pick.intent).setup().get()
        chooser.findViewById<RadioButton>(R.id.rb_expend_eat).performClick()
        assertTrue(chooser.isFinishing)
        shadowOf(a).receiveResult(pick.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        assertEquals("每月餐饮预算", popup()!!.text(R.id.tv_title))
        enterAmount("200")
        waitFor("category row") { a.jDBudgetAapter!!.data.size == 1 }
        val row = row(a, 0)
        assertEquals("餐饮", row.text(R.id.tv_name))
        assertEquals("200.00", row.text(R.id.tv_use))
        assertEquals("300.00", row.text(R.id.tv_used))
        // Remaining is 200 − 300 = −100, so the overspent marker shows.
        assertEquals("-100.00", row.text(R.id.tv_user))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tv_over_ed).visibility)
    }

    @Test
    fun editAndDeleteCategoryBudgetsAndTheTotal() {
        online()
        val token = login(stub, "13800000102")
        addExpenses(stub, token, "$month-05", "餐饮" to "100")
        for (b in listOf("""{"budgetType":1,"budgetAmount":2000}""", """{"budgetType":2,"budgetName":"餐饮","budgetAmount":400}""",
                """{"budgetType":2,"budgetName":"交通","budgetAmount":300}""")) {
            // replace puts yearMonthPeriod first in each body: {"budgetType":1,...} becomes
            // {"yearMonthPeriod":"<month>","budgetType":1,...}. Type 1 is the month's total and
            // type 2 a named category.
            postJson(stub, token, "user/budget.json", b.replace("{", """{"yearMonthPeriod":"$month","""))
        }
        val a = open()
        waitFor("two categories") { a.jDBudgetAapter!!.data.size == 2 }

        // Edit 餐饮 from 400 to 500 through its row's 编辑.
        row(a, 0).findViewById<View>(R.id.tv_edit).performClick()
        assertEquals("编辑餐饮预算", popup()!!.text(R.id.tv_edit_popup))
        // The row's edit button opens a menu popup, and tapping its edit entry leaves the amount
        // popup as the latest showing one for enterAmount.
        popup()!!.findViewById<View>(R.id.tv_edit_popup).performClick()
        enterAmount("500")
        waitFor("edited row") { a.jDBudgetAapter!!.data[0].budgetAmount == "500.00" }
        // With 100 spent on 500, the row shows the remaining share, (500 − 100) / 500 = 80%.
        assertEquals("80%", row(a, 0).text(R.id.tv_pro))

        // 交通 at 1700 puts the categories (2200) above the total (2000): the total is raised to their sum.
        row(a, 1).findViewById<View>(R.id.tv_edit).performClick()
        popup()!!.findViewById<View>(R.id.tv_edit_popup).performClick()
        enterAmount("1700")
        // The hint dialog is asserted without waiting, before the raised total reaches the screen.
        assertEquals("分类预算之和已超过总预算，将自动更新总预算。", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_hint).text)
        waitFor("raised total") { a.window.decorView.text(R.id.tv_budget) == "2200.00" }
        // The total becomes 500 + 1700 = 2200, which leaves 2200 − 100 spent = 2100.
        assertEquals("2100.00", a.window.decorView.text(R.id.tv_residue))

        // Clear 交通.
        row(a, 1).findViewById<View>(R.id.tv_edit).performClick()
        popup()!!.findViewById<View>(R.id.tv_clear_popup).performClick()
        waitFor("交通 gone") { a.jDBudgetAapter!!.data.size == 1 }

        // Clear the total, confirmed in the dialog: the category budgets go with it.
        a.findViewById<View>(R.id.tv_edit).performClick()
        assertEquals("清除总预算", popup()!!.text(R.id.tv_clear_popup))
        popup()!!.findViewById<View>(R.id.tv_clear_popup).performClick()
        // Clearing the total needs this confirmation. Afterwards the list is empty and the total
        // reads "0" rather than "0.00".
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        waitFor("all cleared") { a.jDBudgetAapter!!.data.isEmpty() }
        assertEquals("0", a.window.decorView.text(R.id.tv_budget))
    }

    @Test
    fun amountRulesGuardTheTotal() {
        online()
        val token = login(stub, "13800000103")
        // A total of 1000 with a 餐饮 budget of 800, so any new total must not drop below 800.
        postJson(stub, token, "user/budget.json", """{"yearMonthPeriod":"$month","budgetType":1,"budgetAmount":1000}""")
        postJson(stub, token, "user/budget.json", """{"yearMonthPeriod":"$month","budgetType":2,"budgetName":"餐饮","budgetAmount":800}""")
        val a = open()
        waitFor("budgets") { a.jDBudgetAapter!!.data.size == 1 }
        a.findViewById<View>(R.id.tv_edit).performClick()
        popup()!!.findViewById<View>(R.id.tv_edit_popup).performClick()

        // A lone "." or a zero amount leaves the confirm button off.
        enterAmount(".")
        assertTrue(popup() != null)
        enterAmount("0")
        assertTrue(popup() != null)
        // A total below the categories' 800 is refused with a notice.
        enterAmount("500")
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing)
        assertEquals("当前修改的本月总预算已低于分类总预算，请重新修改本月总预算", notice.findViewById<TextView>(R.id.tv_hint).text.toString())
        // waitFor returns at once on its always-true condition, and the total is then checked to
        // be unchanged at 1000.00 after the refusal.
        BudgetAreaTests.waitFor("idle") { true }
        assertEquals("1000.00", a.window.decorView.text(R.id.tv_budget))
    }

    @Test
    fun expiredLoginSignsOutAndLeaves() {
        online()
        // A token that no login produced. The screen reacts by finishing and emptying both the
        // stored phone and the token.
        SPUtils.getInstance().put("token", "no-such-session")
        MmkvUtil.set("phone", "13800000104")
        val a = open()
        waitFor("sign-out") { a.isFinishing }
        assertEquals("", MmkvUtil.getString("phone"))
        assertEquals("", SPUtils.getInstance().getString("token"))
    }

    @Test
    fun offlineTheScreenSaysSoAndStays() {
        // Unlike the other tests, online() is not called here; the screen shows 网络连接失败 as a toast
        // and stays open.
        MmkvUtil.set("phone", "13800000105")
        val a = open()
        BudgetAreaTests.waitFor("idle") { true }
        assertEquals("网络连接失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
    }
}
