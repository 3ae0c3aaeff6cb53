/*
 * Drives the year bill, chart, chart details and share-picture screens under Robolectric against a
 * backend started once for the whole class, and checks the figures each screen shows. Each test
 * signs in a new phone user with login and saves bills straight through the API with bill. It then
 * builds an activity and polls with waitFor, which keeps idling the main looper until the network
 * replies have been rendered. Screens are read through text and rows, chart points are tapped with
 * tapPoint, and started activities are followed through shadowOf(...).nextStartedActivity. The
 * @Before hook marks the device online before any screen is built.
 */
package com.rs.account.ben.ui.home.bill

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bill.adapter.BillAdapter
import app.bill.adapter.BillIconAdapter
import app.login.verify.UserSession
import com.github.mikephil.charting.charts.LineChart
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.backend.BackendStub
import com.rs.account.ben.bean.RRSingleBillBean
import com.rs.account.ben.ui.home.RRSharePicActivity
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.SPUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.rs.account.ben.bean.RRUserBean
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.math.BigDecimal
import java.time.Duration
import java.time.LocalDate
import java.util.Calendar

/** Year bill, chart, chart details and share screens, against the backend stand-in with a logged-in user. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BillChartsTest {

    companion object {
        private lateinit var backend: BackendStub
        /**
         * login increments this before formatting, so the first login in the class uses
         * 13900000001 and each later one gets the next number; every test gets its own user and
         * bills.
         */
        private var phones = 0

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Runs once before any test. The returned object is kept for baseUrl, lastSmsCode and
            // stop, and one test also locks on it with synchronized.
            backend = BackendStub.start().pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
        }
    }

    /** Monday of this week, the way the chart screens and the backend count weeks (Monday to Sunday). */
    private val monday: LocalDate = Calendar.getInstance().apply { firstDayOfWeek = Calendar.MONDAY; set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) }
        .let { LocalDate.of(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH)) }

    /**
     * Builds a new service on each call. The argument 1 is passed as it stands.
     */
    private fun api() = RRRetrofitClient(1).getService()

    /**
     * Posts a URL-encoded form with a plain OkHttp client and returns the raw reply body. The use
     * block closes the response even if reading it throws, and a reply with no body fails on the
     * !!.
     */
    private fun post(path: String, form: Map<String, String>): String {
        val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
        val request = Request.Builder().url(backend.baseUrl() + "ntyyap/agmbrv/" + path).post(body).build()
        return OkHttpClient().newCall(request).execute().use { it.body!!.string() }
    }

    /** Signs a new phone user in with an SMS code (the backend's SMS login) and keeps the session the way RRLoginPhoneActivity does. */
    private fun login() {
        // With phones at 4, for example, the format gives 13900000004.
        val phone = "139%08d".format(++phones)
        post("user/sendAuthSms.json", mapOf("phoneNumber" to phone))
        // The code is read back from the backend, so the login needs no real SMS.
        val reply = post("user/phoneLoginAccount.json", mapOf("phoneNumber" to phone, "code" to backend.lastSmsCode(phone)))
        // Only the reply's data member is turned into a user. A body that isn't a JSON object
        // fails here, and a reply without data fails on the lines below.
        val user = Gson().fromJson(JsonParser.parseString(reply).asJsonObject["data"], RRUserBean::class.java)
        UserSession.getInstance().user = user
        SPUtils.getInstance().put("token", user.getToken())
        // expiredSessionOnYearBillLogsOut writes the same token and phone keys by hand and checks
        // that the phone key is cleared.
        MmkvUtil.set("phone", user.getPhoneNumber())
    }

    /** Saves a bill as RRAppendBillActivity does for a logged-in user (billType 1 income, 2 expense). */
    private fun bill(name: String, type: Int, amount: String, date: LocalDate) {
        // The amount is parsed from a string so that "30.5" keeps its exact decimal value. The
        // date is stored in ISO yyyy-MM-dd form.
        val bean = RRSingleBillBean().apply {
            billName = name; billType = type; billAmount = BigDecimal(amount); billDate = date.toString(); remarks = ""
        }
        // runBlocking waits for the suspend call. Only the HTTP code 200 is checked, not the reply
        // body.
        assertEquals(200, runBlocking { api().saveSingleBill(bean) }.code)
    }

    /**
     * Polls cond for up to five seconds, every 20 ms, and fails the test if it never holds.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            // The paused main looper doesn't run callbacks by itself, so each pass runs whatever
            // the network threads have posted before cond is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        // Checks once more after the deadline. The failure message carries the latest toast, which
        // is where a screen's error would show.
        assertTrue("timed out waiting for $what (last toast: ${ShadowToast.getTextOfLatestToast()})", cond())
    }

    /** Saves what [a] shows as target/screens/charts-[name].png. */
    private fun snap(a: Activity, name: String) {
        val root = a.window.decorView
        // createBitmap throws on a zero width or height, so the activity must already be laid out.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("target/screens").apply { mkdirs() }.resolve("charts-$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Fails with a null pointer if the id isn't found in the activity.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The texts of a list row, in layout order. */
    private fun rowTexts(row: View): List<String> {
        // Walks the row depth-first in child order and skips empty texts, so a row compares on its
        // shown figures only. Visibility isn't checked, so a hidden view that has text still
        // counts.
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(row)
        return out
    }

    /**
     * Covers only the children currently attached, not the whole adapter. Children with no text at
     * all are dropped, which is why the first listed ranking row is child 1.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rowTexts(rv.getChildAt(it)) }.filter { it.isNotEmpty() }

    /** Taps the chart point with index [k] of [n]. */
    private fun tapPoint(chart: LineChart, k: Int, n: Int) {
        // Aims at the middle of slice k of n equal slices. For k=0 and n=7, x is width*0.5/7. The
        // touch then uses the highlight's own pixel position, and the !! fails if no point is
        // found there.
        val h = chart.getHighlightByTouchPoint(chart.width * (k + 0.5f) / n, chart.height / 2f)!!
        val t = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, h.xPx, h.yPx, 0))
        // A down and an up 50 ms apart at the same spot make one tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, h.xPx, h.yPx, 0))
    }

    @Before
    fun online() {
        // The device is online: Robolectric's default network has no capabilities.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The capabilities are attached to the active network, so a lookup of the active network's
        // capabilities reports internet access.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun yearBillShowsMonthsAndTotalsAndPicksAnotherYear() {
        login()
        bill("餐饮", 2, "30.5", LocalDate.of(2025, 3, 5))
        bill("工资", 1, "100", LocalDate.of(2025, 3, 20))
        bill("购物", 2, "12", LocalDate.of(2025, 5, 1))
        bill("兼职", 1, "8", LocalDate.of(2024, 7, 1))
        val intent = Intent().putExtra("chooseMonth", "2025-03")
        val a = Robolectric.buildActivity(RRBillActivity::class.java, intent).setup().get()
        // The total is split into a whole part and decimals across two views. The 2025 income is
        // only the 100 salary; the 2024 bill is left out.
        waitFor("year totals") { a.text(R.id.tv_year_income) + a.text(R.id.tv_year_income_dot) == "100.00" }
        // The expense is 30.5 + 12 = 42.50, and the balance is 100 − 42.50 = 57.50.
        assertEquals("42.50", a.text(R.id.tv_year_expend) + a.text(R.id.tv_year_expend_dot))
        assertEquals("57.50", a.text(R.id.tv_year_balance) + a.text(R.id.tv_year_balance_dot))
        // Only months with bills are listed, latest first, each as month, income, expense and
        // balance. For example, March is 100.00 − 30.50 = 69.50 and May is 0 − 12 = −12.00.
        assertEquals(listOf(listOf("5月", "0.00", "12.00", "-12.00"), listOf("3月", "100.00", "30.50", "69.50")),
            rows(a.findViewById(R.id.rv_year_bill)))
        snap(a, "year")

        pickYear(a, 2024)
        waitFor("2024 totals") { a.text(R.id.tv_year_income) + a.text(R.id.tv_year_income_dot) == "8.00" }
        assertEquals("2024", a.text(R.id.tv_choose_year))
        // In 2024 the only bill is the 8 income in July, so income and balance are both 8.00.
        assertEquals(listOf(listOf("7月", "8.00", "0.00", "8.00")), rows(a.findViewById(R.id.rv_year_bill)))
    }

    /** Picks [year] in the year bill's picker dialog and confirms. */
    private fun pickYear(a: RRBillActivity, year: Int) {
        // The picker opens as a dialog, and its DatePicker and confirm label are found by
        // searching the dialog's view tree.
        a.findViewById<View>(R.id.tv_choose_year).performClick()
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        fun find(v: View, test: (View) -> Boolean): View? =
            if (test(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }
        (find(root) { it is DatePicker } as DatePicker).updateDate(year, 0, 1)
        find(root) { it is TextView && it.text == "确定" }!!.performClick()
    }

    /** The first year's reply, arriving after another year was picked, changes nothing. */
    @Test
    fun aYearPickedWhileTheFirstLoadsKeepsItsOwnTotals() {
        login()
        bill("工资", 1, "100", LocalDate.of(2025, 3, 20))
        bill("兼职", 1, "8", LocalDate.of(2024, 7, 1))
        // 2025's reply is held at the backend (its lock) until the screen is up, then waits on the main thread while the user picks 2024
        val a = synchronized(backend) { Robolectric.buildActivity(RRBillActivity::class.java, Intent().putExtra("chooseMonth", "2025-03")).setup().get() }
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 5000
        // Waits, for up to five seconds, until a message is queued on the main looper, meaning the
        // 2025 reply is waiting to be handled.
        while (looper.isIdle && System.currentTimeMillis() < end) Thread.sleep(20)
        pickYear(a, 2024)
        // Runs the pending 2025 reply and the reply for 2024.
        looper.idle()
        assertTrue(a.text(R.id.tv_year_income) != "100.")
        waitFor("2024 totals") { a.text(R.id.tv_year_income) + a.text(R.id.tv_year_income_dot) == "8.00" }
        // The test passes only if the totals settle on 2024's 8.00 and no toast was shown along
        // the way.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun chartFollowsTypeModeAndPeriod() {
        login()
        bill("餐饮", 2, "40", monday)
        // The week runs Monday to Sunday, so the Monday 40 and the Sunday 10 fall in this week.
        // The 200 is income, and the January bill is kept for month mode.
        bill("购物", 2, "10", monday.plusDays(6)) // this week's Sunday is in 本周
        bill("工资", 1, "200", monday)
        bill("交通", 2, "7", LocalDate.of(monday.year, 1, 10))
        val a = Robolectric.buildActivity(RRBillChartActivity::class.java).setup().get()
        val chart = a.findViewById<LineChart>(R.id.line_chart)
        val ranking = a.findViewById<RecyclerView>(R.id.rv_chart)
        waitFor("week expense") { a.text(R.id.tv_amount) == "总支出：50.00" }
        // 50 / 7 = 7.142…, shown as 7.14.
        assertEquals("平均值：7.14", a.text(R.id.tv_mean))
        // There is one entry per day from Monday to Sunday.
        assertEquals(listOf(40f, 0f, 0f, 0f, 0f, 0f, 10f), chart.data.dataSets[0].entries.map { it.y })
        // Shares are 40/50 = 80% and 10/50 = 20%, ordered by amount.
        assertEquals(listOf(listOf("餐饮", "80%", "40.00"), listOf("购物", "20%", "10.00")), rows(ranking))
        // Child 1 is the first ranked row, 餐饮, since child 0 has no text.
        val icon = ranking.getChildAt(1).findViewById<View>(R.id.tv_label).background
        assertEquals(R.mipmap.icon_cy, shadowOf(icon).createdFromResId)
        snap(a, "chart-week")

        a.findViewById<View>(R.id.ll_income).performClick()
        waitFor("week income") { a.text(R.id.tv_amount) == "总收入：200.00" }
        assertEquals("收入排行榜", a.text(R.id.tv_hint))
        assertEquals(listOf(listOf("工资", "100%", "200.00")), rows(ranking))

        a.findViewById<View>(R.id.ll_expend).performClick()
        waitFor("week expense again") { a.text(R.id.tv_amount) == "总支出：50.00" }
        a.findViewById<View>(R.id.tv_month).performClick()
        val strip = a.findViewById<RecyclerView>(R.id.rv_time)
        waitFor("month strip") { strip.adapter!!.itemCount > 0 && a.text(R.id.tv_amount).startsWith("总支出") }
        // Scrolls to the start so that the January item is bound and attached.
        strip.scrollToPosition(0)
        waitFor("January in the strip") { rows(strip).any { it == listOf("1月") } }
        (0 until strip.childCount).map { strip.getChildAt(it) }.first { rowTexts(it) == listOf("1月") }.performClick()
        // In month mode January holds only the 7 on January 10.
        waitFor("January expense") { a.text(R.id.tv_amount) == "总支出：7.00" }
        assertEquals(listOf(listOf("交通", "100%", "7.00")), rows(ranking))
        // January has 31 days, so the chart has one entry per day.
        assertEquals(31, chart.data.entryCount)

        a.findViewById<View>(R.id.tv_year).performClick()
        // The year total is 40 + 10 + 7 = 57.00, with 12 entries, one per month.
        waitFor("year expense") { a.text(R.id.tv_amount) == "总支出：57.00" }
        assertEquals(12, chart.data.entryCount)
    }

    @Test
    fun tappingAPointShowsThatPeriodsTopBills() {
        login()
        bill("餐饮", 2, "40", monday)
        bill("购物", 2, "10", monday)
        bill("水果", 2, "5", monday)
        bill("零食", 2, "1", monday)
        val a = Robolectric.buildActivity(RRBillChartActivity::class.java).setup().get()
        waitFor("week expense") { a.text(R.id.tv_amount) == "总支出：56.00" }
        val chart = a.findViewById<LineChart>(R.id.line_chart)

        // The first of seven points is Monday, which holds all four bills.
        tapPoint(chart, 0, 7)
        waitFor("popup") { a.popupWindow?.isShowing == true && a.jDChartMarkerAapter!!.data.isNotEmpty() }
        val popup = a.popupWindow!!.contentView
        // 40 + 10 + 5 + 1 = 56.00.
        assertEquals("当日总支出：56.00", popup.findViewById<TextView>(R.id.tv_amount).text.toString())
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.ll_have_amount).visibility)
        // The popup lists the three largest bills in order; the 1.00 bill is left out.
        assertEquals(listOf("餐饮", "购物", "水果"), a.jDChartMarkerAapter!!.data.map { it.billName })
        val pv = a.popupWindow!!.contentView.rootView
        // The size is raised to at least 1 because createBitmap refuses a zero size if the popup
        // hasn't been laid out.
        val pb = Bitmap.createBitmap(pv.width.coerceAtLeast(1), pv.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        pv.draw(Canvas(pb))
        File("target/screens").apply { mkdirs() }.resolve("charts-popup.png").outputStream().use { pb.compress(Bitmap.CompressFormat.PNG, 100, it) }

        tapPoint(chart, 1, 7)
        // Tuesday has no bills. The popup gets a new content view, which the identity check
        // detects.
        waitFor("empty-day popup") { a.popupWindow!!.contentView !== popup && a.popupWindow!!.isShowing }
        assertEquals(View.VISIBLE, a.popupWindow!!.contentView.findViewById<View>(R.id.ll_no_amount).visibility)
    }

    @Test
    fun rankingRowOpensCategoryChartWithSortedBillsAndLoadMore() {
        login()
        // Bill i lands on Monday plus i % 7 days; for example, 7, 14 and 21 fall on Monday. The 餐饮
        // total is 1 + … + 21 = 231.
        for (i in 1..21) bill("餐饮", 2, "$i", monday.plusDays((i % 7).toLong()))
        bill("购物", 2, "300", monday)
        val chartScreen = Robolectric.buildActivity(RRBillChartActivity::class.java).setup().get()
        val ranking = chartScreen.findViewById<RecyclerView>(R.id.rv_chart)
        waitFor("ranking") { rows(ranking).size == 2 }
        // 购物's 300 ranks above 餐饮's 231, so 餐饮 is child 2.
        ranking.getChildAt(2).performClick()
        val intent = shadowOf(chartScreen).nextStartedActivity
        assertEquals(RRBillChartDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals("餐饮", intent.getStringExtra("billName"))

        val a = Robolectric.buildActivity(RRBillChartDetailsActivity::class.java, intent).setup().get()
        val adapter = a.JZBillChartDetailsAapter!!
        // The first page holds 20 of the 21 bills.
        waitFor("first page") { adapter.data.size == 20 }
        assertEquals("餐饮", a.text(R.id.tv_title))
        assertEquals("总支出：231.00", a.text(R.id.tv_amount))
        val list = a.findViewById<RecyclerView>(R.id.rv_bill_detail)
        val day = { d: LocalDate -> "%d年%02d月%02d日".format(d.year, d.monthValue, d.dayOfMonth) }
        // The largest bill, 21, comes first: 21/231 ≈ 9.09%, shown as 9%. It is dated Monday
        // because 21 % 7 = 0.
        assertEquals(listOf("餐饮", "9%", "21", day(monday)), rows(list)[0])
        snap(a, "details")

        a.findViewById<SmartRefreshLayout>(R.id.refresh).autoLoadMore()
        // Advances the clock two seconds so the load-more callbacks that were delayed can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor("second page") { adapter.data.size == 21 }
        // The second page holds the one remaining and smallest bill, 1.
        assertEquals("1", adapter.data.last().billAmount.toString())

        a.findViewById<View>(R.id.tv_time_rank).performClick()
        // Sorted by date, latest first, the first row is Sunday, which holds bills 6, 13 and 20.
        waitFor("by date") { adapter.data.size == 20 && adapter.data[0].billDate == day(monday.plusDays(6)) }
        list.getChildAt(0).performClick()
        val details = shadowOf(a).nextStartedActivity
        assertEquals(RRBillDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(monday.plusDays(6).toString(), details.getStringExtra("billDate"))
        // The started intent carries the tapped row's date and amount as strings.
        assertEquals(adapter.data[0].billAmount.toString(), details.getStringExtra("billAmount"))
    }

    @Test
    fun sharePictureFromYearBillSavesAndGoesToWeChat() {
        login()
        bill("工资", 1, "100", LocalDate.of(2025, 3, 20))
        bill("餐饮", 2, "30.5", LocalDate.of(2025, 3, 5))
        bill("兼职", 1, "10", LocalDate.of(2025, 2, 1))
        val year = Robolectric.buildActivity(RRBillActivity::class.java, Intent().putExtra("chooseMonth", "2025-03")).setup().get()
        val months = year.findViewById<RecyclerView>(R.id.rv_year_bill)
        waitFor("months") { rows(months).size == 2 }
        // Child 0 is March, the later of the two months.
        months.getChildAt(0).performClick()
        val intent = shadowOf(year).nextStartedActivity
        assertEquals(RRSharePicActivity::class.java.name, intent.component!!.className)
        assertEquals("2025年3月", intent.getStringExtra("time"))
        // 100 − 30.5 = 69.50 for March, and agoBalance is February's 10 income.
        assertEquals("69.50", intent.getStringExtra("balance"))
        assertEquals("10.00", intent.getStringExtra("agoBalance"))

        val a = Robolectric.buildActivity(RRSharePicActivity::class.java, intent).setup().get()
        // The picture is built during setup, before any tap.
        assertNotNull(a.shareBitmap)
        waitFor("picture") { a.findViewById<ImageView>(R.id.iv_pic).drawable != null }
        snap(a, "share")

        a.findViewById<View>(R.id.ll_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Files are saved under the external files dir, or the internal one if that is null;
        // exactly one non-empty PNG must be there.
        val saved = File(a.getExternalFilesDir(null) ?: a.filesDir, "简单记账").listFiles()!!
        assertTrue(saved.single().name.endsWith(".png") && saved.single().length() > 0)

        val sent = ArrayList<SendMessageToWX.Req>()
        val real = a.api!!
        // The wrapper forwards every call to the real API and records only sendReq's requests.
        a.api = object : IWXAPI by real {
            override fun sendReq(req: BaseReq): Boolean {
                sent.add(req as SendMessageToWX.Req)
                return real.sendReq(req)
            }
        }
        a.findViewById<View>(R.id.ll_wechat).performClick()
        a.findViewById<View>(R.id.ll_pyq).performClick()
        // The WeChat button sends to the session scene and the 朋友圈 button sends to the timeline.
        assertEquals(listOf(SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline), sent.map { it.scene })
        assertTrue((sent[0].message.mediaObject as WXImageObject).imageData.isNotEmpty())
    }

    /** A month that is all expense draws the full 160dp bar and still shows its figure after it. */
    @Test
    fun sharePictureOfAnAllExpenseMonthShowsTheExpenseFigure() {
        login()
        bill("餐饮", 2, "88", LocalDate.of(2025, 3, 5))
        val year = Robolectric.buildActivity(RRBillActivity::class.java, Intent().putExtra("chooseMonth", "2025-03")).setup().get()
        val months = year.findViewById<RecyclerView>(R.id.rv_year_bill)
        waitFor("months") { rows(months).size == 1 }
        months.getChildAt(0).performClick()
        val a = Robolectric.buildActivity(RRSharePicActivity::class.java, shadowOf(year).nextStartedActivity).setup().get()
        val card = a.shareBitmap!!
        val density = a.resources.displayMetrics.density
        // the expense bar: the rows holding most of the bar's colour; the figure's dark pixels must follow it
        val red = a.getColor(R.color.share_expense) // the card may be drawn in 16-bit colour: compare roughly
        // A pixel counts as the expense colour when each channel is within 12 of it.
        fun isRed(c: Int) = listOf<(Int) -> Int>({ Color.red(it) }, { Color.green(it) }, { Color.blue(it) }).all { Math.abs(it(c) - it(red)) < 12 }
        // For each pixel row, the x positions in the expense colour.
        val reds = (0 until card.height).associateWith { y -> (0 until card.width).filter { isRed(card.getPixel(it, y)) } }
        val widest = reds.values.maxOf { it.size }
        val barRows = reds.filterValues { it.size == widest }.keys.toList()
        // Uses the middle one of the rows where the red span is widest, and barEnd is one past
        // that row's last red pixel.
        val y = barRows[barRows.size / 2]
        val barEnd = reds.getValue(y).last() + 1
        // The bar must be at least 160dp, converted to pixels.
        assertTrue("bar ${widest}px", widest >= (160 * density).toInt())
        // Counts the columns after the bar where any bar row has a red channel below 0x80, that
        // is, dark figure pixels.
        val dark = (barEnd until card.width).count { x -> barRows.any { Color.red(card.getPixel(x, it)) < 0x80 } }
        assertTrue("no figure after the bar (card ${card.width}px, bar ends at $barEnd)", dark > 0)
    }

    @Test
    fun chartReloadsKeepTwoLimitLinesIncomeIconsAndThisYearsWeek() {
        login()
        bill("其他", 1, "20", monday)
        bill("其他", 2, "5", monday)
        // 其他 is both income and expense this week. The 3 dated last year is what the 去年 item
        // shows.
        bill("餐饮", 2, "3", LocalDate.of(monday.year - 1, 6, 1))
        val a = Robolectric.buildActivity(RRBillChartActivity::class.java).setup().get()
        waitFor("week expense") { a.text(R.id.tv_amount) == "总支出：5.00" }
        val ranking = a.findViewById<RecyclerView>(R.id.rv_chart)
        // The expense ranking draws icon_qt for 其他.
        assertEquals(R.mipmap.icon_qt, shadowOf(ranking.getChildAt(1).findViewById<View>(R.id.tv_label).background).createdFromResId)

        // Year mode on last year, then back to week: the week is this year's again.
        a.findViewById<View>(R.id.tv_year).performClick()
        val strip = a.findViewById<RecyclerView>(R.id.rv_time)
        waitFor("year strip") { rows(strip).any { it == listOf("去年") } }
        (0 until strip.childCount).map { strip.getChildAt(it) }.first { rowTexts(it) == listOf("去年") }.performClick()
        waitFor("last year") { a.text(R.id.tv_amount) == "总支出：3.00" }
        a.findViewById<View>(R.id.tv_week).performClick()
        // Going back to week mode after last year shows this week's 5.00 again.
        waitFor("this week again") { a.text(R.id.tv_amount) == "总支出：5.00" }

        // Income ranking draws income's own icon for a name both sides share.
        a.findViewById<View>(R.id.ll_income).performClick()
        waitFor("week income") { a.text(R.id.tv_amount) == "总收入：20.00" }
        assertEquals(R.mipmap.budget_a, shadowOf(ranking.getChildAt(1).findViewById<View>(R.id.tv_label).background).createdFromResId)
        // After these reloads the left axis still holds exactly two limit lines.
        assertEquals(2, a.findViewById<LineChart>(R.id.line_chart).axisLeft.limitLines.size)
    }

    @Test
    fun expiredSessionOnYearBillLogsOut() {
        MmkvUtil.set("phone", "13900000000")
        // A token the backend never issued, with no login beforehand.
        SPUtils.getInstance().put("token", "no-such-token")
        val a = Robolectric.buildActivity(RRBillActivity::class.java, Intent().putExtra("chooseMonth", "2025-03")).setup().get()
        waitFor("logout") { a.isFinishing }
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast())
        // The logout clears the stored phone.
        assertTrue(MmkvUtil.getString("phone").isNullOrEmpty())
    }

    /** A popup, with or without bills, at the right edge is moved left onto the screen, its arrow still under the tapped point. */
    @Test
    fun chartPopupsAtTheRightEdgeStayOnScreenOverThePoint() {
        login()
        // The only bill is on Sunday, the last of the seven points.
        bill("餐饮", 2, "40", monday.plusDays(6))
        val a = Robolectric.buildActivity(RRBillChartActivity::class.java).setup().get()
        waitFor("week expense") { a.text(R.id.tv_amount) == "总支出：40.00" }
        val chart = a.findViewById<LineChart>(R.id.line_chart)
        fun assertOnScreenOverLastPoint() {
            val content = a.popupWindow!!.contentView
            // The popup's x on screen, taken from its window layout params.
            val x = (content.rootView.layoutParams as WindowManager.LayoutParams).x
            val chartAt = IntArray(2).also { chart.getLocationOnScreen(it) }[0]
            // A highlight at the chart's right edge gives the last point's pixel x.
            val point = chart.getHighlightByTouchPoint(chart.width.toFloat(), chart.height / 2f)!!.xPx.toInt()
            val arrow = content.findViewById<View>(R.id.iv_bottom).layoutParams as ViewGroup.MarginLayoutParams
            assertTrue("popup $x..${x + content.measuredWidth}", x >= 0 && x + content.measuredWidth <= a.resources.displayMetrics.widthPixels)
            // The arrow's screen x, which is the popup's x plus the arrow's left margin, must be
            // the point's screen x minus 10.
            assertEquals(chartAt + point - 10, x + arrow.leftMargin) // as in the other placements
        }
        tapPoint(chart, 6, 7)
        waitFor("popup") { a.popupWindow?.isShowing == true && a.jDChartMarkerAapter!!.data.isNotEmpty() }
        assertOnScreenOverLastPoint()
        val first = a.popupWindow!!.contentView

        a.findViewById<View>(R.id.ll_income).performClick()
        // There is no income this week, so tapping Sunday shows the empty-day popup.
        waitFor("week income") { a.text(R.id.tv_amount) == "总收入：0.00" }
        tapPoint(chart, 6, 7)
        waitFor("empty-day popup") { a.popupWindow!!.contentView !== first && a.popupWindow!!.isShowing }
        assertOnScreenOverLastPoint()
    }

    /** Details open on the chart's period, reload page one after a bill, and the week tab is this year's. */
    @Test
    fun categoryDetailsOpenOnTheChartsPeriodAndReloadWithoutDuplicates() {
        login()
        // Twenty-one bills on June 1 of last year add up to 231. The single 5 is this week's only
        // bill.
        for (i in 1..21) bill("餐饮", 2, "$i", LocalDate.of(monday.year - 1, 6, 1))
        bill("餐饮", 2, "5", monday)
        val chartScreen = Robolectric.buildActivity(RRBillChartActivity::class.java).setup().get()
        waitFor("week expense") { chartScreen.text(R.id.tv_amount) == "总支出：5.00" }
        chartScreen.findViewById<View>(R.id.tv_year).performClick()
        val strip = chartScreen.findViewById<RecyclerView>(R.id.rv_time)
        waitFor("year strip") { rows(strip).any { it == listOf("去年") } }
        (0 until strip.childCount).map { strip.getChildAt(it) }.first { rowTexts(it) == listOf("去年") }.performClick()
        val ranking = chartScreen.findViewById<RecyclerView>(R.id.rv_chart)
        waitFor("last year") { chartScreen.text(R.id.tv_amount) == "总支出：231.00" && rows(ranking).size == 1 }
        // The ranking has one row, 餐饮, as child 1.
        ranking.getChildAt(1).performClick()

        val a = Robolectric.buildActivity(RRBillChartDetailsActivity::class.java, shadowOf(chartScreen).nextStartedActivity).setup().get()
        val adapter = a.JZBillChartDetailsAapter!!
        // The details open on last year's 231.00, not this week's 5.00.
        waitFor("last year's bills") { a.text(R.id.tv_amount) == "总支出：231.00" && adapter.data.size == 20 }
        a.findViewById<SmartRefreshLayout>(R.id.refresh).autoLoadMore()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor("second page") { adapter.data.size == 21 }
        a.findViewById<RecyclerView>(R.id.rv_bill_detail).getChildAt(0).performClick()
        // Returns RESULT_OK for the bill details that were opened, which makes the screen load
        // page one again.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK, null)
        waitFor("reload") { adapter.data.size != 21 }
        // The reload replaces the list rather than adding to it, so the count goes from 21 to 20,
        // not 41.
        assertEquals(20, adapter.data.size)

        a.findViewById<View>(R.id.tv_week).performClick()
        waitFor("this week") { a.text(R.id.tv_amount) == "总支出：5.00" }
    }

    /** Leaving the chart while it loads cancels its requests without an error toast. */
    @Test
    fun leavingTheChartWhileItLoadsShowsNoError() {
        login()
        // create only: the requests go out, but the activity never resumes.
        val controller = Robolectric.buildActivity(RRBillChartActivity::class.java).create()
        // The destroy is queued behind the main-thread work already posted and runs on idle().
        Handler(Looper.getMainLooper()).post { controller.destroy() } // right after the requests go out
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
