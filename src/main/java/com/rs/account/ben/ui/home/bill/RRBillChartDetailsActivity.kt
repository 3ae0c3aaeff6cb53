/*
 * Shows the bills of one named category for a chosen week, month or year: a line chart with one
 * point per sub-period, and below it a paged list of bills that can be sorted by amount or by
 * date. At start, initView loads the week, month and year lists and picks the period passed in the
 * intent. It then sets year, week or monthly, writes startDate and endDate through weekToDate,
 * monthToDate or yearToDate, and calls requestData. requestData fetches the chart figures, draws
 * them with setChart and then calls requestBillList, passing the period total as the list's
 * divisor. The strip, mode and sort buttons, pull-to-refresh and returning from a bill all change
 * the shared fields and run the same chain. Tapping or long-pressing a chart point opens
 * showChartPopup, which fetches that sub-period's three largest bills.
 */
package com.rs.account.ben.ui.home.bill

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.RRBillChartBean
import com.rs.account.ben.bean.RRBillTimeBean
import com.rs.account.ben.bean.RRSingleBillBean
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.isInternetAvailable
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource

import app.bill.adapter.BillAdapter
import app.bill.adapter.BillIconAdapter
import app.bill.adapter.BillTimeAdapter
import app.login.verify.LoginHelper

class RRBillChartDetailsActivity : BaseActivity() {
    /**
     * List adapter for the bills. Before each new data set, requestBillList sets its divisor to
     * the period total.
     */
    var JZBillChartDetailsAapter: BillAdapter? = null
    /**
     * Sent with every chart request and read by all three date helpers. The intent extra fills it,
     * falling back to 2021. Year mode then sets it from the picked item, and switching to week or
     * month mode resets it to the current calendar year.
     */
    var year: Int? = null
    /**
     * Index of the chosen week. In mode 1 it is sent as "week" and passed to weekToDate.
     */
    var week: Int? = null
    /**
     * Chosen month, sent as "monthly" in mode 2. monthToDate treats it as 1-based, so 1 is
     * January.
     */
    var monthly: Int? = null
    /**
     * Horizontal strip adapter. It shows whichever of the three period lists matches
     * statisticsMode.
     */
    var jDBillTimeAapter: BillTimeAdapter? = null
    /**
     * The three period lists are filled once from getBillTime. The mode buttons only swap which
     * one the strip shows. A list missing from that response stays null.
     */
    var monthList: MutableList<RRBillTimeBean.InfoBean>? = null
    var weekList: MutableList<RRBillTimeBean.InfoBean>? = null
    var yearList: MutableList<RRBillTimeBean.InfoBean>? = null
    /**
     * Points from the last chart response. A chart entry's x value is its position in this list,
     * so the popup code can turn a touched point back into its dates and amount.
     */
    var statisticsDataList: MutableList<RRBillChartBean.StatisticsDataList>? = null
    var typeStatisticsList: MutableList<RRBillChartBean.TypeStatisticsList>? = null
    /**
     * 1 gives income labels; any other value gives expense labels. initView overwrites this
     * default from the intent. It is sent with every request.
     */
    var billType = 2
    /**
     * Category name from the intent. Every request reads it with !!, so a missing extra throws at
     * the first request.
     */
    var billName: String? = null
    /**
     * 1 is week, 2 is month and 3 is year. It decides which period id goes into the chart request
     * and which list the strip shows.
     */
    var statisticsMode = 1
    private var chartJob: Job? = null
    /**
     * Rows gathered across pages. The adapter is handed a copy, and item clicks look rows up here
     * by position.
     */
    var billDetailsListJD: MutableList<RRSingleBillBean> = ArrayList()
    /**
     * Sort key sent to the server. The two sort buttons switch it between "bill_amount" and
     * "bill_date".
     */
    var sortField = "bill_amount"
    /**
     * Total of the last chart response, kept as text. It stays empty until the first chart loads.
     * While it is empty, refresh, load more and the sort buttons send no request.
     */
    var currentAmount = ""
    /**
     * Page to request next. Every reset sets it back to 1, and load more adds 1.
     */
    var pageNum = 1
    var pageSize = 20
    /**
     * Inclusive bounds of the chosen period in yyyy-MM-dd form. Only the date helpers write them,
     * and requestBillList reads them.
     */
    var startDate = ""
    var endDate = ""
    private var billTimeJob: Job? = null
    private var detailsJob: Job? = null
    var isMoreLoa = false
    /**
     * When true, the next successful list response replaces the rows instead of being appended to
     * them.
     */
    var isRefresh = true
    /**
     * Adapter for the popup's top-three list. It is created once and attached to each new popup.
     */
    var jDChartMarkerAapter: BillIconAdapter? = null
    /**
     * The popup now on screen. showChartPopup dismisses it and replaces it on every call.
     */
    var popupWindow: PopupWindow? = null
    /**
     * True when the popup was opened by a long press. Only then does lifting the finger close it.
     * Popups opened by a tap close on a 2 second timer instead.
     */
    var isLongDiss = false

    override fun setLayoutId(): Int {
        return R.layout.rractivity_jz_bill_chart_details
    }

    /**
     * Reads the category, type, year and mode from the intent, sets up both lists, then starts the
     * period-list request. Everything else on screen follows from that response.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        MobclickAgent.onEvent(this, "billDetail")
        billName = intent.getStringExtra("billName")
        // Falls back to 2021 when the caller passes no year.
        year = intent.getIntExtra("year", 2021)
        // billType falls back to 1, the income labels, when no extra is passed.
        billType = intent.getIntExtra("billType", 1)
        statisticsMode = intent.getIntExtra("statisticsMode", 1)
        (findViewById<TextView>(R.id.tv_title)).text = billName
        if (billType == 1) {
            (findViewById<TextView>(R.id.tv_hint)).text = "收入排行榜"
        } else {
            (findViewById<TextView>(R.id.tv_hint)).text = "支出排行榜"
        }
        val timeRankLayoutManager = LinearLayoutManager(this)
        timeRankLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        (findViewById<RecyclerView>(R.id.rv_time)).layoutManager = timeRankLayoutManager
        jDBillTimeAapter = BillTimeAdapter()
        (findViewById<RecyclerView>(R.id.rv_time)).adapter = jDBillTimeAapter
        val billDetalLayoutManager = LinearLayoutManager(this)
        billDetalLayoutManager.orientation = LinearLayoutManager.VERTICAL
        (findViewById<RecyclerView>(R.id.rv_bill_detail)).layoutManager = billDetalLayoutManager
        // Inflated without a parent. The bill adapter shows it when it has no rows.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.rrbill_empty_layout, null)
        JZBillChartDetailsAapter = BillAdapter(billType)
        (findViewById<RecyclerView>(R.id.rv_bill_detail)).adapter = JZBillChartDetailsAapter
        JZBillChartDetailsAapter!!.setEmptyView(emptyView)
        (findViewById<ClassicsHeader>(R.id.class_heaer)).setEnableLastTime(false)

        // Created here so that every chart popup can reuse it without building a new adapter.
        jDChartMarkerAapter = BillIconAdapter()
        /**日期列表*/
        if (isInternetAvailable()) {
            showProgressDialog(R.string.loading)
            // The period lists are requested by category name only.
            val dateParams = HashMap<String, Any>()
            dateParams["billName"] = billName!!
            // First the period lists are loaded. Then the period picked on the chart screen is
            // selected, its date range is computed, and requestData runs. That call depends on week, monthly and year
            // being set here.
            billTimeJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val response = RRRetrofitClient(1).getService().getBillTime(dateParams)
                    // Closed before the code is checked, so every outcome hides the dialog. The
                    // chart request that follows runs with no dialog until requestBillList closes
                    // it again.
                    dismissProgressDialog()
                    if (response.code == 200) {
                        // A null data field throws here. The catch below turns that into a toast.
                        val data = response.data!!
                        // Each list is copied into a mutable list. A list missing from the
                        // response leaves its field null, and the branch for that mode then throws
                        // on !!.
                        monthList = data.monthList?.toMutableList()
                        weekList = data.weekList?.toMutableList()
                        yearList = data.yearList?.toMutableList()

                        if (statisticsMode == 1) {
                            (findViewById<TextView>(R.id.tv_week)).textColorResource = R.color.cffffff
                            (findViewById<TextView>(R.id.tv_week)).backgroundResource = R.drawable.bg_white_f60_two_radius
                            (findViewById<TextView>(R.id.tv_month)).textColorResource = R.color.c_333333
                            (findViewById<TextView>(R.id.tv_month)).backgroundResource = R.color.cffffff
                            (findViewById<TextView>(R.id.tv_year)).textColorResource = R.color.c_333333
                            (findViewById<TextView>(R.id.tv_year)).backgroundResource = R.color.cffffff

                            // Week mode: the strip gets a copy of weekList. The loop below selects
                            // the entry whose index equals the "week" extra, which is 0 when the
                            // extra is absent.
                            jDBillTimeAapter!!.setNewData(weekList?.toMutableList())
                            // The first item is the default when the week picked on the chart
                            // screen is not in the list. An empty weekList throws here.
                            week = weekList!![0].index
                            //先默认设置第一条数据
                            var currentWeek = weekList!![0]
                            // Stops at the first match. When the list has more than 5 items, it
                            // scrolls to two places before the match so earlier weeks stay in view
                            // beside it.
                            for ((innerIndex, i) in weekList!!.withIndex()) {
                                if (i.index == intent.getIntExtra("week", 0)) {
                                    jDBillTimeAapter!!.setSelectedPosition(innerIndex)
                                    currentWeek = weekList!![innerIndex]
                                    week = currentWeek.index
                                    if (weekList!!.size > 5) {
                                        (findViewById<RecyclerView>(R.id.rv_time)).scrollToPosition(innerIndex - 2)
                                    }
                                    break
                                }
                            }
                            // Both bounds come from the same week index and from year as passed in
                            // the intent.
                            weekToDate(true, currentWeek.index!!)
                            weekToDate(false, currentWeek.index!!)


                        } else if (statisticsMode == 2) {
                            (findViewById<TextView>(R.id.tv_week)).textColorResource = R.color.c_333333
                            (findViewById<TextView>(R.id.tv_week)).backgroundResource = R.color.cffffff
                            (findViewById<TextView>(R.id.tv_month)).textColorResource = R.color.cffffff
                            (findViewById<TextView>(R.id.tv_month)).backgroundResource = R.drawable.bg_white_f60_two_radius
                            (findViewById<TextView>(R.id.tv_year)).textColorResource = R.color.c_333333
                            (findViewById<TextView>(R.id.tv_year)).backgroundResource = R.color.cffffff
                            // Month mode: the same selection as for weeks, keyed on the "monthly"
                            // extra.
                            jDBillTimeAapter!!.setNewData(monthList?.toMutableList())
                            //先默认设置第一条数据
                            monthly = monthList!![0].index
                            for ((innerIndex, i) in monthList!!.withIndex()) {
                                if (i.index == intent.getIntExtra("monthly", 0)) {
                                    jDBillTimeAapter!!.setSelectedPosition(innerIndex)
                                    monthly = monthList!![innerIndex].index
                                    if (monthList!!.size > 0) {
                                        (findViewById<RecyclerView>(R.id.rv_time)).scrollToPosition(innerIndex - 2)
                                    }
                                    break
                                }
                            }
                            // Uses the year from the intent, so the month bounds fall in that
                            // year.
                            monthToDate(true, monthly!!)
                            monthToDate(false, monthly!!)


                        } else if (statisticsMode == 3) {
                            (findViewById<TextView>(R.id.tv_week)).textColorResource = R.color.c_333333
                            (findViewById<TextView>(R.id.tv_week)).backgroundResource = R.color.cffffff
                            (findViewById<TextView>(R.id.tv_month)).textColorResource = R.color.c_333333
                            (findViewById<TextView>(R.id.tv_month)).backgroundResource = R.color.cffffff
                            (findViewById<TextView>(R.id.tv_year)).textColorResource = R.color.cffffff
                            (findViewById<TextView>(R.id.tv_year)).backgroundResource = R.drawable.bg_white_f60_two_radius
                            // Year mode: the default here is the first item, replaced by the entry
                            // whose index equals the "year" extra. Here the extra falls back to 0,
                            // not 2021.
                            jDBillTimeAapter!!.setNewData(yearList?.toMutableList())
                            //先默认设置第一条数据
                            year = yearList!![0].index
                            for ((innerIndex, i) in yearList!!.withIndex()) {
                                if (i.index == intent.getIntExtra("year", 0)) {
                                    jDBillTimeAapter!!.setSelectedPosition(innerIndex)
                                    year = yearList!![innerIndex].index
                                    if (yearList!!.size > 5) {
                                        (findViewById<RecyclerView>(R.id.rv_time)).scrollToPosition(innerIndex - 2)
                                    }
                                    break
                                }
                            }
                            // yearToDate reads the year field, so it has to run after the
                            // assignment above.
                            yearToDate(true)
                            yearToDate(false)

                        }
                        // Paging is reset before requestData, because requestData ends by loading
                        // page 1 of the list.
                        jDBillTimeAapter!!.notifyDataSetChanged()
                        isRefresh = true
                        isMoreLoa = false
                        pageNum = 1
                        requestData()
                    } else if (LoginHelper.isLoginRequiredError(response.code, response.message)) {
                        LoginHelper.logout(this@RRBillChartDetailsActivity)
                    } else {
                        LoginHelper.showToast(response.message)
                    }
                } catch (error: Exception) {
                    // Cancellation is thrown again so that onDestroy's cancel ends the coroutine
                    // without a toast.
                    if (error is CancellationException) throw error
                    dismissProgressDialog()
                    LoginHelper.showToast(error.toString())
                }
            }
        } else {
            dismissProgressDialog()
            LoginHelper.showToast("网络连接失败")
        }
    }

    /**
     * Builds the chart request from the current mode. year is always sent, week only in mode 1 and
     * monthly only in mode 2. It needs year, billName and the matching period field to be
     * non-null. On success it draws the chart and then loads the list.
     */
    private fun requestData() {
        val params = HashMap<String, Any>()
        params["year"] = year!!
        params["statisticsMode"] = statisticsMode
        if (statisticsMode == 1) {
            params["week"] = week!!
        } else if (statisticsMode == 2) {
            params["monthly"] = monthly!!
        }

        params["billType"] = billType
        params["billName"] = billName!!

        // The job goes into chartJob so onDestroy can cancel it. A second call overwrites the
        // reference to the first.
        chartJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = RRRetrofitClient(1).getService().getBillChart(params)
                if (response.code == 200) {
                    val data = response.data!!
                    // Stored so that refresh, load more and sorting can rebuild the divisor later
                    // without fetching the chart again.
                    currentAmount = data.totalAmount!!
                    if (billType == 1) {
                        (findViewById<TextView>(R.id.tv_amount)).text =
                            "总收入：${data.totalAmount}"
                    } else {
                        (findViewById<TextView>(R.id.tv_amount)).text =
                            "总支出：${data.totalAmount}"
                    }
                    (findViewById<TextView>(R.id.tv_mean)).text =
                        "平均值：${data.averageAmount}"

                    statisticsDataList = data.statisticsDataList?.toMutableList()
                    // A null average or point list throws here and ends up in the catch as a
                    // toast.
                    setChart(data.averageAmount!!, statisticsDataList!!)

                    /**加载账单列表*/
                    requestBillList(BigDecimal(data.totalAmount))
                } else if (LoginHelper.isLoginRequiredError(response.code, response.message)) {
                    LoginHelper.logout(this@RRBillChartDetailsActivity)
                    // Only this path and the error path close the dialog. On success,
                    // requestBillList closes it.
                    dismissProgressDialog()
                } else {
                    dismissProgressDialog()
                    LoginHelper.showToast(response.message)
                }
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                dismissProgressDialog()
                LoginHelper.showToast(error.toString())
            }
        }
    }

    /**
     * Loads one page of bills for startDate to endDate, sorted by sortField. The params are copied
     * from the fields at call time, so changes made afterwards do not affect a request already
     * sent. Offline, it still stops the refresh and load-more spinners.
     */
    private fun requestBillList(maxAmount: BigDecimal) {
        val params = HashMap<String, Any>()
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        params["billType"] = billType
        params["billName"] = billName!!
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["sortField"] = sortField
        if (isInternetAvailable()) {
            detailsJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val response = RRRetrofitClient(1).getService().getBillDetails(params)
                    // The dialog and both spinners are stopped before the code is checked, so a
                    // failed response leaves none of them running.
                    dismissProgressDialog()

                    (findViewById<SmartRefreshLayout>(R.id.refresh)).finishRefresh()
                    (findViewById<SmartRefreshLayout>(R.id.refresh)).finishLoadMore()
                    if (response.code == 200) {
                        // Cleared only with a new page in hand, so a failed refresh keeps the rows
                        // the adapter shows.
                        if (isRefresh) {
                            billDetailsListJD.clear()
                        }
                        // A null data field throws and is handled by the catch. For example, a
                        // refresh that returns 20 rows and then a load more that returns 20 more
                        // leave 40 rows here.
                        response.data!!.run {
                            billDetailsListJD.addAll(this)
                            // The divisor is set before the new rows arrive, so they are bound
                            // with this period's total.
                            JZBillChartDetailsAapter!!.divisor = maxAmount
                            JZBillChartDetailsAapter!!.setNewData(billDetailsListJD.toMutableList())
                            JZBillChartDetailsAapter!!.notifyDataSetChanged()
                        }
                    } else if (LoginHelper.isLoginRequiredError(response.code, response.message)) {
                        LoginHelper.logout(this@RRBillChartDetailsActivity)
                    } else {
                        LoginHelper.showToast(response.message)
                    }
                } catch (error: Exception) {
                    if (error is CancellationException) throw error
                    dismissProgressDialog()

                    (findViewById<SmartRefreshLayout>(R.id.refresh)).finishRefresh()
                    (findViewById<SmartRefreshLayout>(R.id.refresh)).finishLoadMore()
                    LoginHelper.showToast(error.toString())
                }
            }
        } else {
            dismissProgressDialog()

            (findViewById<SmartRefreshLayout>(R.id.refresh)).finishRefresh()
            (findViewById<SmartRefreshLayout>(R.id.refresh)).finishLoadMore()
            LoginHelper.showToast("网络连接失败")
        }
    }

    /**
     * Wires up every listener. It uses the two adapters created in initView, so it throws if
     * initView has not run first.
     */
    override fun initData() {
        (findViewById<ImageView>(R.id.iv_back)).setOnClickListener {
            finish()
        }
        (findViewById<LineChart>(R.id.line_chart)).setOnChartGestureListener(object :OnChartGestureListener{
            override fun onChartGestureStart(
                me: MotionEvent?,
                lastPerformedGesture: ChartTouchListener.ChartGesture?
            ) {

            }

            // Closes the popup only after a long press, so lifting the finger ends the popup that
            // the press opened.
            override fun onChartGestureEnd(
                me: MotionEvent?,
                lastPerformedGesture: ChartTouchListener.ChartGesture?
            ) {
                if (popupWindow!=null&&popupWindow!!.isShowing&&isLongDiss){
                    popupWindow?.dismiss()
                }
            }

            // Finds the entry nearest the touch. Its x value is the entry's position in
            // statisticsDataList, kept as a float.
            override fun onChartLongPressed(me: MotionEvent?) {
                val x = me!!.x
                val y = me.y
                val highlight =
                    (findViewById<LineChart>(R.id.line_chart)).getHighlightByTouchPoint(x, y)
                val tempX = highlight.x
                // Cutting the float text at the dot turns 3.0 into 3. index[0] and position end up
                // holding the same number.
                val index = tempX.toString().split(".")
                val position = tempX.toString().split(".")[0].toInt()
                // Pixel positions inside the chart are cut to whole numbers the same way, so
                // 412.73 becomes 412.
                val xPos = highlight.xPx.toString().split(".")[0]
                val yPos = highlight.yPx.toString().split(".")[0]
                // Only a point with an amount above zero gets the popup that fetches bills. A zero
                // point gets the no-amount popup straight away.
                val showAll = statisticsDataList!![(index[0].toInt())].statisticsAmount.toDouble() > 0
                // Pads a single decimal digit with a zero, so 12.5 becomes 12.50 and 12.0 becomes
                // 12.00. Two or more digits, such as 12.25, stay unchanged.
                var amount = BigDecimal(highlight.y.toString()).toString()
                if (amount.contains(".")) {
                    if (amount.split(".")[1].length <= 1) {
                        amount += "0"
                    }
                }
                // Set before the popup opens, so the gesture end that follows will close it.
                isLongDiss = true
                showChartPopup(
                    position,
                    showAll,
                    xPos.toInt(),
                    yPos.toInt(),
                    amount,
                    true
                )
            }

            override fun onChartDoubleTapped(me: MotionEvent?) {

            }

            override fun onChartSingleTapped(me: MotionEvent?) {

            }

            override fun onChartFling(
                me1: MotionEvent?,
                me2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ) {
            }

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {

            }

            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {

            }

        })
        (findViewById<LineChart>(R.id.line_chart)).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onNothingSelected() {

            }

            // A tap runs the same lookup as a long press, but it clears isLongDiss, so this popup
            // closes on its 2 second timer.
            override fun onValueSelected(e: Entry?, highlight: Highlight?) {
                val xPos = highlight!!.xPx.toString().split(".")[0]
                val yPos = highlight.yPx.toString().split(".")[0]
                val index = highlight.x.toString().split(".")
                val showAll = statisticsDataList!![(index[0].toInt())].statisticsAmount.toDouble() > 0
                var amount = BigDecimal(highlight.y.toString()).toString()
                if (amount.contains(".")) {
                    if (amount.split(".")[1].length <= 1) {
                        amount += "0"
                    }
                }
                isLongDiss = false

                showChartPopup(
                    index[0].toInt(),
                    showAll,
                    xPos.toInt(),
                    yPos.toInt(),
                    amount,
                    false
                )
            }

        })
        // Opens the detail screen for the tapped row with request code 100, which onActivityResult
        // matches on.
        JZBillChartDetailsAapter!!.setOnItemClickListener { adapter, view, position ->
            val info = billDetailsListJD[position]
            val intent = Intent(this@RRBillChartDetailsActivity, RRBillDetailsActivity::class.java)
            intent.putExtra("billId", info.id)
            intent.putExtra("billTypeName", (info.billTypeName))
            intent.putExtra("billName", (info.billName))
            intent.putExtra("billAmount", info.billAmount.toString())
            // billDate must match the yyyy年MM月dd日 pattern. Otherwise parse throws, and nothing in
            // this listener catches it.
            val format = SimpleDateFormat("yyyy年MM月dd日")
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val date = format.parse(info.billDate)
            val dateStr = sdf.format(date)
            intent.putExtra("billDate", dateStr)
            intent.putExtra("remarks", info.remarks)
            this.startActivityForResult(intent,100)
        }

        (findViewById<SmartRefreshLayout>(R.id.refresh)).setOnRefreshListener {
            isRefresh = true
            isMoreLoa = false
            pageNum = 1
            if (currentAmount.isNotEmpty()) {
                requestBillList(BigDecimal(currentAmount))
            }
        }
        (findViewById<SmartRefreshLayout>(R.id.refresh)).setOnLoadMoreListener {
            // Load more asks for the next page and keeps the current rows, because isRefresh is
            // false.
            isRefresh = false
            isMoreLoa = true
            pageNum += 1
            if (currentAmount.isNotEmpty()) {
                requestBillList(BigDecimal(currentAmount))
            }
        }

        // Picking a period sets the matching field and date bounds for the current mode, then
        // reloads the chart, which reloads the list from page 1. When offline, the selection and
        // dates have already changed but nothing is fetched.
        jDBillTimeAapter!!.setOnItemClickListener { adapter, view, position ->
            jDBillTimeAapter!!.setSelectedPosition(position)
            when (statisticsMode) {
                1 -> {
                    //周统计
                    week = weekList!![position].index
                    weekToDate(true, weekList!![position].index!!)
                    weekToDate(false, weekList!![position].index!!)
                }
                2 -> {
                    //月统计
                    val month = monthList!![position]
                    monthly = month.index
                    monthToDate(true, monthly!!)
                    monthToDate(false, monthly!!)
                }
                3 -> {
                    //年统计
                    year = yearList!![position].index!!
                    yearToDate(true)
                    yearToDate(false)
                }
            }
            jDBillTimeAapter!!.notifyDataSetChanged()
            isRefresh = true
            isMoreLoa = false
            pageNum = 1
            if (isInternetAvailable()) {
                showProgressDialog(R.string.loading)
                requestData()
            } else{
                LoginHelper.showToast("网络连接失败")
            }
        }
        /**切换到周统计*/
        (findViewById<TextView>(R.id.tv_week)).setOnClickListener {
            (findViewById<RecyclerView>(R.id.rv_time)).removeAllViews()
            // Records an analytics event named "week".
            MobclickAgent.onEvent(this, "week")

            (findViewById<TextView>(R.id.tv_week)).textColorResource = R.color.cffffff
            (findViewById<TextView>(R.id.tv_week)).backgroundResource = R.drawable.bg_white_f60_two_radius
            (findViewById<TextView>(R.id.tv_month)).textColorResource = R.color.c_333333
            (findViewById<TextView>(R.id.tv_month)).backgroundResource = R.color.cffffff
            (findViewById<TextView>(R.id.tv_year)).textColorResource = R.color.c_333333
            (findViewById<TextView>(R.id.tv_year)).backgroundResource = R.color.cffffff
            // The mode is set before the list is swapped, so a later strip click reads weekList.
            statisticsMode = 1
            jDBillTimeAapter!!.setNewData(weekList?.toMutableList())
            // If the week list never loaded, only the buttons and mode change and no request is
            // made.
            if (weekList != null) {
                // Year mode may have moved year; the week strip is this year's.
                year = Calendar.getInstance().get(Calendar.YEAR)
                //先默认设置第一条数据
                var currentWeek = weekList!![0]
                week = currentWeek.index
                for ((innerIndex, i) in weekList!!.withIndex()) {
                    // Picks the entry whose name starts with "本周". If there is none, the first
                    // entry stays selected. A null indexName throws here.
                    if (i.indexName!!.startsWith("本周")) {
                        jDBillTimeAapter!!.setSelectedPosition(innerIndex)
                        currentWeek = weekList!![innerIndex]
                        week = currentWeek.index
                        if (weekList!!.size > 5) {
                            (findViewById<RecyclerView>(R.id.rv_time)).scrollToPosition(innerIndex - 2)
                        }
                        break
                    }
                }
                // The week bounds use the calendar year set above, not the year that was last
                // shown.
                weekToDate(true, currentWeek.index!!)
                weekToDate(false, currentWeek.index!!)
                jDBillTimeAapter!!.notifyDataSetChanged()
                isRefresh = true
                isMoreLoa = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else{
                    LoginHelper.showToast("网络连接失败")
                }
            }
        }
        /**切换到月统计*/
        (findViewById<TextView>(R.id.tv_month)).setOnClickListener {
            (findViewById<RecyclerView>(R.id.rv_time)).removeAllViews()
            MobclickAgent.onEvent(this, "month")

            (findViewById<TextView>(R.id.tv_week)).textColorResource = R.color.c_333333
            (findViewById<TextView>(R.id.tv_week)).backgroundResource = R.color.cffffff
            (findViewById<TextView>(R.id.tv_month)).textColorResource = R.color.cffffff
            (findViewById<TextView>(R.id.tv_month)).backgroundResource = R.drawable.bg_white_f60_two_radius
            (findViewById<TextView>(R.id.tv_year)).textColorResource = R.color.c_333333
            (findViewById<TextView>(R.id.tv_year)).backgroundResource = R.color.cffffff
            statisticsMode = 2
            jDBillTimeAapter!!.setNewData(monthList?.toMutableList())
            if (monthList != null) {
                // Month mode also resets year to the calendar year before the month bounds are
                // worked out.
                year = Calendar.getInstance().get(Calendar.YEAR)
                //先默认设置第一条数据
                monthly = monthList!![0].index
                for ((innerIndex, i) in monthList!!.withIndex()) {
                    // Picks the entry whose name starts with "本月", falling back to the first
                    // entry.
                    if (i.indexName!!.startsWith("本月")) {
                        jDBillTimeAapter!!.setSelectedPosition(innerIndex)
                        monthly = monthList!![innerIndex].index
                        if (monthList!!.size > 0) {
                            (findViewById<RecyclerView>(R.id.rv_time)).scrollToPosition(innerIndex - 2)
                        }
                        break
                    }
                }
                monthToDate(true, monthly!!)
                monthToDate(false, monthly!!)
                jDBillTimeAapter!!.notifyDataSetChanged()
                isRefresh = true
                isMoreLoa = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else{
                    LoginHelper.showToast("网络连接失败")
                }
            }
        }
        /**切换到年统计*/
        (findViewById<TextView>(R.id.tv_year)).setOnClickListener {
            (findViewById<RecyclerView>(R.id.rv_time)).removeAllViews()
            MobclickAgent.onEvent(this, "year")

            (findViewById<TextView>(R.id.tv_week)).textColorResource = R.color.c_333333
            (findViewById<TextView>(R.id.tv_week)).backgroundResource = R.color.cffffff
            (findViewById<TextView>(R.id.tv_month)).textColorResource = R.color.c_333333
            (findViewById<TextView>(R.id.tv_month)).backgroundResource = R.color.cffffff
            (findViewById<TextView>(R.id.tv_year)).textColorResource = R.color.cffffff
            (findViewById<TextView>(R.id.tv_year)).backgroundResource = R.drawable.bg_white_f60_two_radius
            // Year mode takes year from the list, not from the calendar: the first entry, or the
            // one starting with "今年".
            statisticsMode = 3
            jDBillTimeAapter!!.setNewData(yearList?.toMutableList())
            if (yearList != null) {
                //先默认设置第一条数据
                year = yearList!![0].index
                for ((innerIndex, i) in yearList!!.withIndex()) {
                    if (i.indexName!!.startsWith("今年")) {
                        jDBillTimeAapter!!.setSelectedPosition(innerIndex)
                        year = yearList!![innerIndex].index
                        if (yearList!!.size > 5) {
                            (findViewById<RecyclerView>(R.id.rv_time)).scrollToPosition(innerIndex - 2)
                        }
                        break
                    }
                }
                yearToDate(true)
                yearToDate(false)
                jDBillTimeAapter!!.notifyDataSetChanged()
                isRefresh = true
                isMoreLoa = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else{
                    LoginHelper.showToast("网络连接失败")
                }
            }
        }
        /**金钱排行*/
        (findViewById<TextView>(R.id.tv_money_rank)).setOnClickListener {
            sortField = "bill_amount"
            (findViewById<TextView>(R.id.tv_money_rank)).setBackgroundResource(R.drawable.bg_f60_two_radius)
            (findViewById<TextView>(R.id.tv_time_rank)).setBackgroundResource(R.drawable.bg_transparent_two_radius)
            if (currentAmount.isNotEmpty()) {
                isRefresh = true
                isMoreLoa = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestBillList(BigDecimal(currentAmount))
                } else{
                    LoginHelper.showToast("网络连接失败")
                }
            }
        }
        /**时间排序*/
        (findViewById<TextView>(R.id.tv_time_rank)).setOnClickListener {
            // Sorting by date works the same way with "bill_date". Each button marks itself as
            // active and the other as inactive.
            sortField = "bill_date"
            (findViewById<TextView>(R.id.tv_time_rank)).setBackgroundResource(R.drawable.bg_f60_two_radius)
            (findViewById<TextView>(R.id.tv_money_rank)).setBackgroundResource(R.drawable.bg_transparent_two_radius)
            if (currentAmount.isNotEmpty()) {
                isRefresh = true
                isMoreLoa = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestBillList(BigDecimal(currentAmount))
                } else{
                    LoginHelper.showToast("网络连接失败")
                }
            }
        }

    }

    /**
     * 设置数据
     */
    fun setChart(
        averageAmount: String,
        statisticsDataList: MutableList<RRBillChartBean.StatisticsDataList>
    ) {
        // Builds one entry per point. x is the point's position and y is its amount, so the popup
        // listeners can map a touch back to statisticsDataList.
        val entryList = ArrayList<Entry>()
        val colorList = ArrayList<Int>()
        val labelList = ArrayList<String>()
        val datePosList = ArrayList<String>()
        var maxAmount = "0"
        for (i in 0 until statisticsDataList.size) {
            val entry = Entry()
            entry.x = i.toFloat()
            //设置数值
            entry.y = statisticsDataList[i].statisticsAmount.toFloat()
            entryList.add(entry)
            // An empty label for every point leaves the left axis with blank tick labels.
            // Out-of-range indices also give an empty string.
            labelList.add("")
            // The x axis labels each point with its index from the response.
            datePosList.add(statisticsDataList[i].index.toString())
            // Red for a positive amount and grey otherwise. The list is kept in step with the
            // entries.
            if (statisticsDataList[i].statisticsAmount.toFloat() > 0) {
                colorList.add(resources.getColor(R.color.c_ec2c2c))
            } else {
                colorList.add(Color.parseColor("#888888"))
            }
            // Keeps the largest amount as the original text so it can be used as a label. It stays
            // "0" when no amount is above zero. For example, 12.5, 40 and 7 leave "40".
            if (maxAmount.toFloat() < statisticsDataList[i].statisticsAmount.toFloat()) {
                maxAmount = statisticsDataList[i].statisticsAmount
            }
        }
        //设置数据集合的线的颜色宽度，数据集合标题
        val lineDataSet = LineDataSet(entryList, "")
        lineDataSet.setDrawValues(false)
        lineDataSet.lineWidth = 2.5f
        lineDataSet.setCircleColors(colorList)
        lineDataSet.setCircleColor(Color.parseColor("#888888"))
        lineDataSet.setDrawFilled(true)
        lineDataSet.fillDrawable = resources.getDrawable(R.drawable.bg_red_80alpha_r6)//填充颜色渐变色
        // No highlight line is drawn on a selected point. The popup marks it instead.
        lineDataSet.highLightColor = Color.TRANSPARENT

        //设置数据集合
        val lineData = LineData(lineDataSet)
        (findViewById<LineChart>(R.id.line_chart)).data = lineData
        lineData.setDrawValues(false)

        //设置X轴
        val xAxis = (findViewById<LineChart>(R.id.line_chart)).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM//设置X轴的位置
        xAxis.axisMinimum = 0f
        xAxis.textColor = Color.parseColor("#888888")
        xAxis.textSize = 10.0f
        xAxis.setDrawGridLines(false)

        //设置Y轴
        val axisLeft = (findViewById<LineChart>(R.id.line_chart)).axisLeft//获取左边Y坐标轴
        // Both axes start at zero.
        axisLeft.axisMinimum = 0f
        axisLeft.setDrawGridLines(false)
        axisLeft.valueFormatter = IndexAxisValueFormatter(labelList)
        axisLeft.axisLineColor = Color.parseColor("#ffffff")

        val legend = (findViewById<LineChart>(R.id.line_chart)).legend
        legend.isEnabled = false//关掉图例
        val axisRight = (findViewById<LineChart>(R.id.line_chart)).axisRight //获取右边Y坐标轴
        axisRight.isEnabled = false  //不显示右Y坐标轴

        // Clears any fixed maximum, so each load fits the axis to its own data.
        axisLeft.resetAxisMaximum()
        axisLeft.isEnabled = true
        // The average line has no label and is dashed: 20 on, 10 off, phase 0.
        val averageAmountLestLine = LimitLine(BigDecimal(averageAmount).toFloat(), "")
        averageAmountLestLine.lineWidth = 0.5f
        averageAmountLestLine.enableDashedLine(20f, 10f, 0f)
        averageAmountLestLine.lineColor = Color.parseColor("#cccccc")
        averageAmountLestLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        // Removing the old lines first stops the average and maximum lines of earlier periods from
        // piling up over repeated loads.
        axisLeft.removeAllLimitLines()
        axisLeft.addLimitLine(averageAmountLestLine)
        // This line marks the largest amount and shows it as its label. The other line marks the
        // average.
        val maxAmountLestLine = LimitLine(BigDecimal(maxAmount).toFloat(), "")
        maxAmountLestLine.lineWidth = 0.5f
        // The label is the maximum's original text, for example "40", not the float value.
        maxAmountLestLine.label = maxAmount
        maxAmountLestLine.lineColor = Color.parseColor("#cccccc")
        maxAmountLestLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        maxAmountLestLine.textSize = 7f
        maxAmountLestLine.textColor = Color.parseColor("#888888")
        axisLeft.addLimitLine(maxAmountLestLine)

        val description = (findViewById<LineChart>(R.id.line_chart)).description
        description.isEnabled = false//关掉描述

        xAxis.valueFormatter = IndexAxisValueFormatter(datePosList)

        (findViewById<LineChart>(R.id.line_chart)).setScaleEnabled(false)//禁止拖拽缩放
        (findViewById<LineChart>(R.id.line_chart)).setNoDataText("暂无数据")//没有数据时显示的文字
        (findViewById<LineChart>(R.id.line_chart)).invalidate()//刷新
        (findViewById<LineChart>(R.id.line_chart)).animateX(1000)
    }

    /**
     * Rounds to the nearest pixel using the system display density. For example, 21 at density 3.0
     * gives 63.5, which becomes 63.
     */
    fun dp2px(dpVal: Float): Int {
        return (dpVal * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Dismisses any open popup and builds a new one for the point at index. For a point with an
     * amount, it fetches the sub-period's three largest bills and shows the popup once they
     * arrive. Otherwise it shows the no-amount layout at once, kept inside the screen width. A tap
     * (isPressed false) starts a 2 second auto-dismiss.
     */
    fun showChartPopup(index: Int, showAll: Boolean, xPos: Int, yPos: Int, amount: String, isPressed: Boolean) {
        MobclickAgent.onEvent(this, "chartHint")
        val popView =
            LayoutInflater.from(this).inflate(R.layout.popup_bill_chart, null)
        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow?.dismiss()
            }
        }

        // Sized to its content and not focusable. Touches outside it are allowed to close it.
        popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        //设置外部可点击，点击消失，否则点击其他区域时不消失
        popupWindow!!.isOutsideTouchable = true
        // index has to be a valid position in statisticsDataList, or this throws.
        val timeData = statisticsDataList!![index]

        val noAmountHint = popView.findViewById<LinearLayout>(R.id.ll_no_amount)
        val amountHint = popView.findViewById<LinearLayout>(R.id.ll_have_amount)
        val hintDataRv = popView.findViewById<RecyclerView>(R.id.rv_chart_marker)
        val hintLine = popView.findViewById<ImageView>(R.id.iv_bottom)
        val hintAmount = popView.findViewById<TextView>(R.id.tv_outlay)
        if (showAll) {
            noAmountHint.visibility = View.GONE
            amountHint.visibility = View.VISIBLE
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            hintDataRv.layoutManager = layoutManager
            // The shared adapter keeps the last popup's rows until this response replaces them.
            hintDataRv.adapter = jDChartMarkerAapter!!
            //查询该时段金额最高的三笔账单
            val params = HashMap<String, Any>()
            params["pageNum"] = 1
            params["pageSize"] = 3
            params["billType"] = billType
            // The dates come from the touched point, not from the startDate field, so only that
            // one sub-period is searched.
            params["startDate"] = timeData.indexStartDate!!
            params["endDate"] = timeData.indexEndDate!!
            params["sortField"] = "bill_amount"
            params["billName"] = billName!!
            if (isInternetAvailable()) {
                // This reuses detailsJob, so onDestroy cancels only the most recent of the list and
                // popup jobs.
                detailsJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val response = RRRetrofitClient(1).getService().getBillDetails(params)
                        if (response.code == 200) {
                            jDChartMarkerAapter!!.setNewData(response.data?.toMutableList())
                            // The amount and the popup appear only after a successful response. A
                            // failed request shows a toast and no popup.
                            hintAmount.text = amount
                            val pos = IntArray(2)
                            (findViewById<LineChart>(R.id.line_chart)).getLocationOnScreen(pos)
                            // Measuring with UNSPECIFIED specs gives the popup's natural size
                            // before it is placed above the point.
                            popupWindow!!.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                            val popupHeight = popupWindow!!.contentView.measuredHeight
                            // The pointer image is pushed in by half the width, so the popup is
                            // centred on the point. For example, with the chart at screen x 0,
                            // xPos 500 and width 300, the left edge is 500 - 10 - 150 = 340.
                            val leftMargin = popupWindow!!.contentView.measuredWidth / 2
                            val iv = hintLine.layoutParams as LinearLayout.LayoutParams
                            iv.setMargins(leftMargin, 0, 0, 0)
                            hintLine.layoutParams = iv
                            // The y offset subtracts the popup's height, so its bottom edge sits
                            // at the point.
                            popupWindow?.showAtLocation(
                                popView,
                                Gravity.NO_GRAVITY,
                                pos[0] + xPos - 10 - leftMargin,
                                pos[1] + yPos - popupHeight
                            )
                            // Only tap-opened popups get the timer. The delayed check dismisses
                            // whatever popup is current when it fires.
                            if (!isPressed) {
                                popView.postDelayed({
                                    if (popupWindow != null) {
                                        if (popupWindow!!.isShowing) {
                                            popupWindow?.dismiss()
                                        }
                                    }
                                }, 2000)
                            }
                        } else if (LoginHelper.isLoginRequiredError(response.code, response.message)) {
                            LoginHelper.logout(this@RRBillChartDetailsActivity)
                        } else {
                            LoginHelper.showToast(response.message)
                        }
                    } catch (error: Exception) {
                        if (error is CancellationException) throw error
                        LoginHelper.showToast(error.toString())
                    }
                }
            } else {
                LoginHelper.showToast("网络连接失败")
            }
        } else {
            noAmountHint.visibility = View.VISIBLE
            amountHint.visibility = View.GONE



            // Screen width in pixels, used to keep the popup inside the right edge.
            val metrics = DisplayMetrics()
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics)
            val windowWidth = metrics.widthPixels
            val pos = IntArray(2)

            (findViewById<LineChart>(R.id.line_chart)).getLocationOnScreen(pos);
            //获取自身的长宽高
            popupWindow!!.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val popupHeight = popupWindow!!.contentView.measuredHeight
            val popupWidth = popupWindow!!.contentView.measuredWidth
            //判断是否超出屏幕宽度 如果超出 则根据偏移来处理
            val dp21 = dp2px(21f)
            // If the popup would go past the right edge, it is moved left of the point by the
            // margin and the pointer right by the same margin, so it stays under the point. For
            // example, with popupWidth 300, windowWidth 1080, xPos 900 and dp21 63, the margin is
            // 300 - (1080 - 900 - 63) = 183.
            if (xPos + popupWidth > windowWidth) {

                var leftMargin = popupWidth - (windowWidth - xPos - dp21)
                var iv = hintLine.layoutParams as LinearLayout.LayoutParams
                iv.setMargins(leftMargin, 0, 0, 0)
                hintLine.layoutParams = iv

                popupWindow?.showAtLocation(
                    popView,
                    Gravity.NO_GRAVITY,
                    pos[0] + xPos - 10 - leftMargin,
                    pos[1] + yPos - popupHeight
                )
            } else if (xPos + dp21 - popupWidth / 2 < 0 ) {
                var leftMargin = xPos + dp21
                var iv = hintLine.layoutParams as LinearLayout.LayoutParams
                iv.setMargins(leftMargin, 0, 0, 0)
                hintLine.layoutParams = iv
                popupWindow?.showAtLocation(
                    popView,
                    Gravity.NO_GRAVITY,
                    pos[0] + xPos - 10 - leftMargin,
                    pos[1] + yPos - popupHeight
                )
            }else {
                // Otherwise the popup is centred over the point, with its pointer at half its
                // width.
                var leftMargin = popupWidth / 2

                var iv = hintLine.layoutParams as LinearLayout.LayoutParams
                iv.setMargins(leftMargin, 0, 0, 0)
                hintLine.layoutParams = iv
                popupWindow?.showAtLocation(
                    popView,
                    Gravity.NO_GRAVITY,
                    pos[0] + xPos - 10 - leftMargin,
                    pos[1] + yPos - popupHeight
                )
            }
            // Same 2 second auto-dismiss for tap-opened popups as in the branch with an amount.
            if (!isPressed){
                popView.postDelayed({
                    if (popupWindow != null) {
                        if (popupWindow!!.isShowing) {
                            popupWindow?.dismiss()
                        }
                    }
                }, 2000)
            }
        }
    }


    /**
     * Converts a week number of the year held in year into a date. With start true it writes
     * startDate as the day the Calendar resolves for DAY_OF_WEEK 2 (Calendar.MONDAY); otherwise it
     * writes endDate as that day plus 6 days. Fields are set on a Calendar taken from the current
     * time whose weeks start on Monday; the minimal days in the first week are the default locale's.
     */
    fun weekToDate(start: Boolean, week: Int) {
        if (start) {
            val calendar = Calendar.getInstance()
            calendar.firstDayOfWeek = Calendar.MONDAY
            // Fields are only set here. The Calendar works out the date when time is read, from
            // YEAR, WEEK_OF_YEAR and DAY_OF_WEEK, while the current time of day is kept.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            calendar.set(Calendar.YEAR, year!!);
            calendar.set(Calendar.WEEK_OF_YEAR, week)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            // Only the date is printed, so the time of day carried over from now does not matter.
            startDate = sdf.format(calendar.time)
        } else {
            val c = Calendar.getInstance()
            c.firstDayOfWeek = Calendar.MONDAY
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            c.set(Calendar.YEAR, year!!);
            c.set(Calendar.WEEK_OF_YEAR, week)
            // Adding to DAY_OF_WEEK moves whole days and can cross a month or a year. For example,
            // a Monday on the 29th of a 31-day month ends on the 4th of the next month.
            c.add(Calendar.DAY_OF_WEEK, 6)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            endDate = sdf.format(c.time)
        }
    }

    fun monthToDate(start: Boolean, month: Int) {
        if (start) {
            val currentDate = Calendar.getInstance()
            currentDate[Calendar.YEAR] = year!!
            // Calendar months start at 0, so monthly 3 becomes MONTH 2.
            currentDate[Calendar.MONTH] = month - 1
            // getMinimum(DATE) is 1. No get runs between the three sets, so they are resolved
            // together and today's day cannot push the date into the next month.
            currentDate[Calendar.DATE] =
                currentDate.getMinimum(Calendar.DATE)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            startDate = sdf.format(currentDate.time)
        } else {
            val currentDate = Calendar.getInstance()
            currentDate[Calendar.YEAR] = year!!
            currentDate[Calendar.MONTH] = month - 1
            // Day 1 first, so that today's day (say the 31st) cannot carry a shorter month into the
            // next one.
            currentDate[Calendar.DATE] = 1
            currentDate[Calendar.DATE] =
                currentDate.getActualMaximum(Calendar.DATE)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            endDate = sdf.format(currentDate.time)
        }
    }

    fun yearToDate(start: Boolean) {
        if (start) {
            val currentDate = Calendar.getInstance()
            // clear() leaves 1 January at midnight once YEAR is set.
            currentDate.clear()
            // clear() 方法，将所有的标准时间单位全部重置
            currentDate[Calendar.YEAR] = year!!
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            startDate = sdf.format(currentDate.time)
        } else {
            val currentDate = Calendar.getInstance()
            currentDate.clear()
            currentDate[Calendar.YEAR] = year!!
            // Rolling day 1 back by one wraps to the last day of the same year, 365 or 366,
            // without changing the year.
            currentDate.roll(Calendar.DAY_OF_YEAR, -1)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            endDate = sdf.format(currentDate.time)
        }
    }

    /**
     * Cancels the three jobs last stored. Their catch blocks throw the cancellation again, so no
     * toast appears after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        chartJob?.cancel()
        billTimeJob?.cancel()
        detailsJob?.cancel()
    }

    /**
     * Returning from bill details with request code 100 reloads the chart, which then reloads the
     * list from page 1. The result code is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                // requestData reuses the current year, week or monthly and the stored startDate
                // and endDate, so the same period is reloaded.
                isRefresh = true
                isMoreLoa = false
                pageNum = 1
                requestData()
            }
        }
    }
}
