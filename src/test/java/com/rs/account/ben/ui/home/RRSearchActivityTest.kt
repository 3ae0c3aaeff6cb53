/*
 * Tests the bill search screen against one backend stub shared by the class: results grouped by
 * day, paging with load more, opening a bill, restarting on a new term, and recovering from a
 * failed load more. openSearch signs in a fresh phone number and seeds 17 days of 餐饮 bills plus
 * one 交通 bill before opening the screen. Setting text in the search box starts the query. Results
 * are checked through listData, where each day adds one header item, so counting headers counts
 * days.
 */
package com.rs.account.ben.ui.home

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rs.account.ben.R
import com.rs.account.ben.backend.BackendStub
import com.rs.account.ben.ui.home.BudgetAreaTests.addExpenses
import com.rs.account.ben.ui.home.BudgetAreaTests.layout
import com.rs.account.ben.ui.home.BudgetAreaTests.login
import com.rs.account.ben.ui.home.BudgetAreaTests.online
import com.rs.account.ben.ui.home.BudgetAreaTests.waitFor
import com.rs.account.ben.ui.home.bill.RRBillDetailsActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class RRSearchActivityTest {
    companion object {
        private lateinit var stub: BackendStub
        /**
         * Set by each openSearch call and kept for the rest of that test.
         */
        private lateinit var token: String

        @BeforeClass @JvmStatic
        fun startBackend() { stub = BackendStub.start().pointAppHere() }

        @AfterClass @JvmStatic
        fun stopBackend() = stub.stop()
    }

    /** Signs in a user with 餐饮 bills on 17 days (two on the first) and one 交通 bill, then opens the search. */
    private fun openSearch(phone: String): RRSearchActivity {
        online()
        token = login(stub, phone)
        // The first day gets two 餐饮 bills, 12.5 + 20 = 32.50, plus a 交通 bill of 8. Days 2 to 17
        // each get one 餐饮 bill equal to the day's number.
        addExpenses(stub, token, "2024-03-01", "餐饮" to "12.5", "餐饮" to "20", "交通" to "8")
        for (day in 2..17) addExpenses(stub, token, LocalDate.of(2024, 3, day).toString(), "餐饮" to "$day")
        return Robolectric.buildActivity(RRSearchActivity::class.java).setup().get()
    }

    private fun headers(a: RRSearchActivity) = a.listData.filter { it.isHeader }

    @Test
    fun typeANameSeeBillsByDayLoadMoreAndOpenOne() {
        val a = openSearch("13800000201")
        a.findViewById<EditText>(R.id.et_search).setText("餐饮")
        // The first page holds 15 of the 17 days, and no 交通 bill appears for the 餐饮 term.
        waitFor("first page") { headers(a).size == 15 }
        assertTrue(a.listData.none { it.userAccountBook?.billName == "交通" })

        // Load more brings the remaining two days.
        (a.findViewById<View>(R.id.refresh) as RefreshLayout).autoLoadMore()
        waitFor("second page") { headers(a).size == 17 }

        // The day of two bills shows its sum; tapping a bill opens its details.
        layout(a.window.decorView)
        val rv = a.findViewById<RecyclerView>(R.id.xrv_bill_data)
        // Adapter positions run one ahead of listData indices, so that day's header is at first +
        // 1 and its first bill at first + 2. Scrolling there and laying out again gets those
        // holders bound.
        val first = a.listData.indexOfFirst { it.jDSearchBillBean?.billDate == "2024年03月01日" }
        rv.scrollToPosition(first + 1)
        layout(a.window.decorView)
        val header = rv.findViewHolderForAdapterPosition(first + 1)!!.itemView
        assertEquals("支出：32.50", header.findViewById<TextView>(R.id.tvPay).text.toString())
        val book = a.listData[first + 1].userAccountBook!!
        val bill = rv.findViewHolderForAdapterPosition(first + 2)!!.itemView
        assertEquals("-" + book.billAmount, bill.findViewById<TextView>(R.id.tvRoot).text.toString())
        bill.performClick()
        val details = shadowOf(a).nextStartedActivityForResult
        assertEquals(RRBillDetailsActivity::class.java.name, details.intent.component!!.className)
        assertEquals(book.id, details.intent.getLongExtra("billId", 0))
        assertEquals(book.billAmount, details.intent.getStringExtra("billAmount"))

        // Back from the details, the search reloads from its first page, repeating no page.
        shadowOf(a).receiveResult(details.intent, Activity.RESULT_OK, null)
        waitFor("reload") { headers(a).size == 15 }
    }

    @Test
    fun aNewNameAfterLoadMoreStartsFromTheFirstPage() {
        val a = openSearch("13800000202")
        a.findViewById<EditText>(R.id.et_search).setText("餐饮")
        waitFor("first page") { headers(a).size == 15 }
        (a.findViewById<View>(R.id.refresh) as RefreshLayout).autoLoadMore()
        waitFor("second page") { headers(a).size == 17 }
        a.findViewById<EditText>(R.id.et_search).setText("交通")
        // The new term replaces the 17 days of 餐饮 with the single 交通 day.
        waitFor("new search") { headers(a).size == 1 }
        assertEquals(listOf("交通"), a.listData.mapNotNull { it.userAccountBook?.billName })
        // Clearing the text empties the list.
        a.findViewById<EditText>(R.id.et_search).setText("")
        // This is checked without waiting, so clearing the text empties the list at once while the
        // list view itself stays visible.
        assertTrue(a.listData.isEmpty())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.xrv_bill_data).visibility)
    }

    @Test
    fun aFailedLoadMoreEndsItsSpinnerAndTheNextOneAsksForTheSamePage() {
        val a = openSearch("13800000203")
        a.findViewById<EditText>(R.id.et_search).setText("餐饮")
        waitFor("first page") { headers(a).size == 15 }
        val refresh = a.findViewById<View>(R.id.refresh) as RefreshLayout

        // Offline.
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Giving the active network empty capabilities makes the app see no usable connection.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        refresh.autoLoadMore()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast())
        // RefreshState.None means the load-more spinner was finished despite the failure.
        assertEquals(RefreshState.None, refresh.state)

        // Online, but the server is down: the request throws.
        online()
        // Starting a second stub, pointing the app at it and stopping it leaves the app aimed at a
        // server that no longer answers. The request then throws, and its exception text reaches a
        // toast.
        BackendStub.start().pointAppHere().stop()
        refresh.autoLoadMore()
        waitFor("failure") { ShadowToast.getTextOfLatestToast().contains("Exception") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(RefreshState.None, refresh.state)

        stub.pointAppHere()
        refresh.autoLoadMore()
        // Reaching 17 headers after the two failures shows that neither failure advanced the page
        // number, so the retry still asks for page two.
        waitFor("second page") { headers(a).size == 17 }
    }
}
