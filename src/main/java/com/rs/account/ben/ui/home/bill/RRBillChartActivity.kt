/*
 * Shows income or expense statistics for a chosen week, month or year as a line chart with a
 * per-type ranking list below it. initView takes the current period from the calendar and then
 * starts two requests at once: getBillTime fills the period strip, and requestData fetches the
 * chart for the selected period. Each period tap, mode tab or income/expense tab rewrites the
 * shared fields billType, statisticsMode, year, week and monthly, then calls requestData again.
 * Its response feeds setChart and the ranking adapter. Tapping or long-pressing a chart point
 * opens a popup anchored to that point, and onDestroy cancels the request coroutines.
 */
package com.rs.account.ben.ui.home.bill

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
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
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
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
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.isInternetAvailable
import com.rs.account.ben.util.StatusBarUtil
import com.umeng.analytics.MobclickAgent
import app.bill.adapter.BillChartAdapter
import app.bill.adapter.BillIconAdapter
import app.bill.adapter.BillTimeAdapter
import app.login.verify.LoginHelper
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 图表页面
 */
class RRBillChartActivity : BaseActivity() {
    /**
     * Adapter for the horizontal period strip; the mode tabs swap its data among weekList,
     * monthList and yearList.
     */
    var jDBillTimeAapter: BillTimeAdapter? = null
    /**
     * Ranking list adapter, shown under the chart header; it keeps its own billType, which each
     * income/expense switch updates.
     */
    var jzBillChartAapter: BillChartAdapter? = null
    /**
     * Adapter for the bill rows inside the chart popup; every popup with bills reuses this one
     * instance.
     */
    var jDChartMarkerAapter: BillIconAdapter? = null

    var billType: Int = 2                       //账单类型 1收入 2支出
    var statisticsMode: Int = 1                 //统计模式 1 周视图 2 月视图 3 年视图
    /**
     * Selected period sent by requestData: year is always sent, week only in mode 1 and monthly
     * only in mode 2.
     */
    var year: Int? = null
    /**
     * Period lists from getBillTime; each stays null until that request succeeds, and while one is
     * null its mode tab restyles but does not reload.
     */
    var yearList: List<RRBillTimeBean.InfoBean>? = null
    var week: Int? = null
    var weekList: List<RRBillTimeBean.InfoBean>? = null
    var monthly: Int? = null
    var monthList: List<RRBillTimeBean.InfoBean>? = null

    /**
     * Holds only the latest chart popup; showChartPopup dismisses the previous one before
     * replacing this reference.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Rows from the last chart response: typeStatisticsList backs the ranking list by position,
     * and statisticsDataList backs the chart points by entry index.
     */
    var typeStatisticsList: List<RRBillChartBean.TypeStatisticsList>? = null
    var statisticsDataList: List<RRBillChartBean.StatisticsDataList>? = null

    /**
     * True when a long press opened the popup, so onChartGestureEnd closes it as the finger lifts;
     * a tap sets it false, and that popup closes on a 2 s timer.
     */
    var isLongDiss = false
    /**
     * Handles for the three request coroutines, cancelled in onDestroy.
     */
    private var chartJob: Job? = null
    private var billTimeJob: Job? = null
    private var popupBillsJob: Job? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_bill_chart

    }

    /**
     * Sets up both lists, derives the current year, week and month, and then starts the
     * period-list request and the chart request together.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))

        MobclickAgent.onEvent(this, "chart")

        // The period strip scrolls horizontally; the ranking list scrolls vertically under an
        // inflated chart header.
        val timeLayoutManager = LinearLayoutManager(this)
        timeLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_time).layoutManager = timeLayoutManager
        jDBillTimeAapter = BillTimeAdapter()
        findViewById<RecyclerView>(R.id.rv_time).adapter = jDBillTimeAapter
        val chartLayoutManager = LinearLayoutManager(this)
        chartLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_chart).layoutManager = chartLayoutManager
        val headview = LayoutInflater.from(this).inflate(R.layout.head_chart, null)
        // The ranking adapter starts with the default billType of 2.
        jzBillChartAapter = BillChartAdapter(billType)
        findViewById<RecyclerView>(R.id.rv_chart).adapter = jzBillChartAapter
        jzBillChartAapter!!.addHeaderView(headview)

        jDChartMarkerAapter = BillIconAdapter()

        //设置默认年月周
        val instance = Calendar.getInstance()
        // The year comes from the formatted four-digit year text, parsed to Int.
        val dateFormat = SimpleDateFormat("yyyy")
        year = dateFormat.format(instance.time).toInt()
        val now = Date()
        val calendar = Calendar.getInstance()
        calendar.time = now
        // Weeks run Monday to Sunday; the period-list response replaces this week once it arrives.
        calendar.firstDayOfWeek = Calendar.MONDAY
        week = calendar.get(Calendar.WEEK_OF_YEAR)
        val monthFormat = SimpleDateFormat("MM")
        val month = monthFormat.format(instance.time)
        // Strips a leading zero from the two-digit month: "07" gives 7, and "11" goes straight to
        // 11.
        val sub = month.substring(0, 1)
        if (sub == "0") {
            val index = month.substring(1, 2)
            monthly = index.toInt()
        } else {
            monthly = month.toInt()
        }

        // Empty map: the period-list request sends no parameters.
        val param: MutableMap<String, Any> = HashMap()

        if (isInternetAvailable()) {
            // launch on Dispatchers.Main posts its body, so showProgressDialog below runs before
            // either request starts; whichever coroutine finishes first dismisses the dialog.
            billTimeJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    // 在协程中调用网络请求方法
                    val apiService = RRRetrofitClient(1).getService()
                    val apiResult = apiService.getBillTime(param)
                    dismissProgressDialog()
                    if (apiResult.code == 200) {
                        // data is asserted non-null whenever the code is 200.
                        val resp = apiResult.data!!
                        monthList = resp.monthList
                        weekList = resp.weekList
                        yearList = resp.yearList
                        // The strip opens in week mode, matching the default statisticsMode of 1.
                        jDBillTimeAapter!!.setNewData(weekList?.toMutableList())
                        // Falls back to the first week if no item is labelled 本周.
                        week = weekList!![0].index
                        for ((i, a) in weekList!!.withIndex()) {

                            if (a.indexName!!.contains("本周")) {
                                jDBillTimeAapter!!.setSelectedPosition(i)
                                // With more than five items, scrolls so the current week sits two
                                // slots in from the start; for example, i = 10 scrolls to position
                                // 8.
                                if (weekList!!.size > 5) {
                                    findViewById<RecyclerView>(R.id.rv_time).scrollToPosition(i - 2)
                                }
                                week = weekList!![i].index
                                break
                            }
                        }

                        jDBillTimeAapter!!.notifyDataSetChanged()
                    } else if (LoginHelper.isLoginRequiredError(apiResult.code, apiResult.message)) {
                        // A login-required error ends the session instead of showing a toast.
                        LoginHelper.logout(this@RRBillChartActivity)
                    } else {
                        LoginHelper.showToast(apiResult.message)
                    }
                } catch (e: Exception) {
                    // Cancellation from onDestroy is rethrown, so it is not shown as a network
                    // error toast.
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    // 处理网络请求异常
                    LoginHelper.showToast(e.toString())
                }
            }
            showProgressDialog(R.string.loading)
            // requestData does not wait for getBillTime, so the first chart uses the
            // calendar-derived year and week, not values from the list.
            requestData()
        } else {
            // Offline, neither request runs, and year, week and monthly keep the calendar values.
            dismissProgressDialog()
            LoginHelper.showToast("网络连接失败")
        }
    }

    /**
     * Wires every listener: back, chart gestures and taps, the period strip, the ranking list, the
     * income/expense tabs and the week/month/year tabs.
     */
    override fun initData() {

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<LineChart>(R.id.line_chart).setOnChartGestureListener(object : OnChartGestureListener {

            override fun onChartGestureEnd(
                me: MotionEvent?,
                gesture: ChartTouchListener.ChartGesture?
            ) {
                // Only a long-press popup closes when the gesture ends; a tap popup keeps its 2 s
                // timer.
                if (popupWindow != null && popupWindow!!.isShowing) {
                    if (isLongDiss) {
                        popupWindow!!.dismiss()
                    }

                }
            }


            // A long press finds the point under the finger and opens its popup, flagged to close
            // on release.
            override fun onChartLongPressed(me: MotionEvent?) {
                val screenX = me!!.x
                val screenY = me.y
                val highVal =
                    findViewById<LineChart>(R.id.line_chart).getHighlightByTouchPoint(
                        screenX,
                        screenY
                    )
                // Entry x values are list indexes, so the text before the dot gives the index: 3.0
                // becomes "3.0" and then 3.
                val chartDataIndex = highVal.x.toString().split(".")

                // Draw coordinates are cut to whole pixels the same way, so 412.7 gives 412.
                val pointX = highVal.drawX.toString().split(".")[0]
                val pointY = highVal.drawY.toString().split(".")[0]

                // A point with a positive amount gets the bill-list popup; a zero point gets the
                // plain popup.
                val showAll = statisticsDataList!![chartDataIndex[0].toInt()].statisticsAmount.toDouble()>0
                // Pads a one-digit fraction to two decimals: 12.5 becomes "12.50" and 12.0 becomes
                // "12.00", while 12.25 stays as it is.
                var amount = BigDecimal(highVal.y.toString()).toString()
                if (amount.contains(".")) {
                    val amountParts = amount.split(".")
                    if (amountParts[1].length <= 1) {
                        amount = amount + "0"
                    }
                }
                isLongDiss = true
                showChartPopup(
                    chartDataIndex[0].toInt(),
                    showAll,
                    pointX.toInt(),
                    pointY.toInt(),
                    amount,
                    true
                )
            }


            override fun onChartGestureStart(
                me: MotionEvent?,
                gesture: ChartTouchListener.ChartGesture?
            ) {
            }

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
            }

            override fun onChartSingleTapped(me: MotionEvent?) {
            }

            override fun onChartDoubleTapped(me: MotionEvent?) {
            }

            override fun onChartFling(
                me1: MotionEvent?,
                me2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ) {
            }

            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
            }
        })
        findViewById<LineChart>(R.id.line_chart).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            // A tap on a point runs the same index, position and amount steps as the long press,
            // but its popup closes by timer.
            override fun onValueSelected(entry: Entry?, highlight: Highlight?) {
                val pointX = highlight!!.drawX.toString().split(".")[0]
                val pointY = highlight.drawY.toString().split(".")[0]

                val chartDataIndex = highlight.x.toString().split(".")
                val showAll = statisticsDataList!![chartDataIndex[0].toInt()].statisticsAmount.toDouble()>0

                var amount = BigDecimal(highlight.y.toString()).toString()
                if (amount.contains(".")) {
                    val amountParts = amount.split(".")
                    if (amountParts[1].length <= 1) {
                        amount = amount + "0"
                    }
                }
                isLongDiss = false
                showChartPopup(
                    chartDataIndex[0].toInt(),
                    showAll,
                    pointX.toInt(),
                    pointY.toInt(),
                    amount,
                    false
                )
            }

            override fun onNothingSelected() {

            }

        })
        // Picking a period stores its index into week, monthly or year, depending on the mode, and
        // then reloads the chart.
        jDBillTimeAapter!!.setOnItemClickListener { aapter, view, position ->
            jDBillTimeAapter!!.setSelectedPosition(position)
            when (statisticsMode) {
                1 -> week = weekList!![position].index

                2 -> monthly = monthList!![position].index

                // Year indexes are nullable; this mode asserts that one is present.
                3 -> year = yearList!![position].index!!
            }
            jDBillTimeAapter!!.notifyDataSetChanged()
            if (isInternetAvailable()) {
                showProgressDialog(R.string.loading)
                requestData()
            } else {
                LoginHelper.showToast("网络连接失败")
            }

        }
        // The details screen receives the selected period (year, week, monthly), billType,
        // statisticsMode and the type name. Its result triggers a reload in onActivityResult.
        jzBillChartAapter!!.setOnItemClickListener { aapter, view, position ->
            val billChartDetailsBean = typeStatisticsList!![position]
            val intent = Intent(this@RRBillChartActivity, RRBillChartDetailsActivity::class.java)
            intent.putExtra("year", year)
            intent.putExtra("week", week)
            intent.putExtra("monthly", monthly)
            intent.putExtra("billType", billType)
            intent.putExtra("statisticsMode", statisticsMode)
            intent.putExtra("billName", billChartDetailsBean.billName)
            startActivityForResult(intent, 100)


        }
        //支出
        findViewById<LinearLayout>(R.id.ll_expend).setOnClickListener {
            findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
            findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
            findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
            // billType 2 is expense; the adapter's copy is kept in step with the field before the
            // reload.
            billType = 2
            jzBillChartAapter!!.billType = billType
            findViewById<TextView>(R.id.tv_hint).text = "支出排行榜"
            if (isInternetAvailable()) {
                showProgressDialog(R.string.loading)
                requestData()
            } else {
                LoginHelper.showToast("网络连接失败")
            }
        }
        //收入
        findViewById<LinearLayout>(R.id.ll_income).setOnClickListener {
            findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
            findViewById<View>(R.id.view_income).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT
            findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT_BOLD
            // billType 1 is income; the same steps as the expense tab follow.
            billType = 1
            jzBillChartAapter!!.billType = billType
            findViewById<TextView>(R.id.tv_hint).text = "收入排行榜"
            if (isInternetAvailable()) {
                showProgressDialog(R.string.loading)
                requestData()
            } else {
                LoginHelper.showToast("网络连接失败")
            }
        }
        // Week tab: restyles the three tabs, swaps the strip to weekList and selects the item
        // labelled 本周, or the first item if none is.
        findViewById<TextView>(R.id.tv_week).setOnClickListener {
            MobclickAgent.onEvent(this, "week")
            // Clears the strip's current child views before its data is replaced.
            findViewById<RecyclerView>(R.id.rv_time).removeAllViews()
            findViewById<TextView>(R.id.tv_week).textColorResource = R.color.white
            findViewById<TextView>(R.id.tv_week).backgroundResource = R.drawable.bill_time
            findViewById<TextView>(R.id.tv_month).textColorResource = R.color.text_off
            findViewById<TextView>(R.id.tv_month).backgroundResource = R.color.white
            findViewById<TextView>(R.id.tv_year).textColorResource = R.color.text_off
            findViewById<TextView>(R.id.tv_year).backgroundResource = R.color.white
            statisticsMode = 1
            jDBillTimeAapter!!.setNewData(weekList?.toMutableList())
            weekList?.let {
                // Year mode may have moved year; the week strip is this year's, as in initView.
                year = Calendar.getInstance().get(Calendar.YEAR)
                week = it[0].index
                for ((i, a) in it.withIndex()) {
                    if (a.indexName!!.contains("本周")) {
                        jDBillTimeAapter!!.setSelectedPosition(i)
                        if (it.size > 5) {
                            findViewById<RecyclerView>(R.id.rv_time).scrollToPosition(i - 2)
                        }
                        week = it[i].index
                        break
                    }
                }
                jDBillTimeAapter!!.notifyDataSetChanged()
                // The reload sits inside let, so nothing is fetched while weekList is still null.
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else {
                    LoginHelper.showToast("网络连接失败")
                }
            }
        }
        // Month tab: the same steps as the week tab, using monthList and the item labelled 本月,
        // with year reset to the current year.
        findViewById<TextView>(R.id.tv_month).setOnClickListener {
            MobclickAgent.onEvent(this, "month")
            findViewById<RecyclerView>(R.id.rv_time).removeAllViews()
            findViewById<TextView>(R.id.tv_week).textColorResource = R.color.text_off
            findViewById<TextView>(R.id.tv_week).backgroundResource = R.color.white
            findViewById<TextView>(R.id.tv_month).textColorResource = R.color.white
            findViewById<TextView>(R.id.tv_month).backgroundResource = R.drawable.bill_time
            findViewById<TextView>(R.id.tv_year).textColorResource = R.color.text_off
            findViewById<TextView>(R.id.tv_year).backgroundResource = R.color.white
            statisticsMode = 2
            jDBillTimeAapter!!.setNewData(monthList?.toMutableList())

            monthList?.let {
                year = Calendar.getInstance().get(Calendar.YEAR)
                monthly = it[0].index
                for ((i, a) in it.withIndex()) {
                    if (a.indexName!!.contains("本月")) {
                        jDBillTimeAapter!!.setSelectedPosition(i)
                        if (it.size > 5) {
                            findViewById<RecyclerView>(R.id.rv_time).scrollToPosition(i - 2)
                        }
                        monthly = it[i].index
                        break
                    }
                }
                jDBillTimeAapter!!.notifyDataSetChanged()
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else {
                    LoginHelper.showToast("网络连接失败")
                }
            }
        }
        // Year tab: selects the item labelled 今年, or else the first year; year mode sends neither
        // week nor monthly.
        findViewById<TextView>(R.id.tv_year).setOnClickListener {
            MobclickAgent.onEvent(this, "year")
            findViewById<RecyclerView>(R.id.rv_time).removeAllViews()
            findViewById<TextView>(R.id.tv_week).textColorResource = R.color.text_off
            findViewById<TextView>(R.id.tv_week).backgroundResource = R.color.white
            findViewById<TextView>(R.id.tv_month).textColorResource = R.color.text_off
            findViewById<TextView>(R.id.tv_month).backgroundResource = R.color.white
            findViewById<TextView>(R.id.tv_year).textColorResource = R.color.white
            findViewById<TextView>(R.id.tv_year).backgroundResource = R.drawable.bill_time
            statisticsMode = 3
            jDBillTimeAapter!!.setNewData(yearList?.toMutableList())

            yearList?.let {
                year = it[0].index
                for ((i, a) in it.withIndex()) {
                    if (a.indexName!!.contains("今年")) {
                        jDBillTimeAapter!!.setSelectedPosition(i)
                        if (it.size > 5) {
                            findViewById<RecyclerView>(R.id.rv_time).scrollToPosition(i - 2)
                        }
                        year = it[i].index
                        break
                    }
                }
                jDBillTimeAapter!!.notifyDataSetChanged()
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.loading)
                    requestData()
                } else {
                    LoginHelper.showToast("网络连接失败")
                }
            }
        }
    }

    /**
     * 请求账单数据
     */
    private fun requestData() {
        // Builds the request from the shared fields. For example, week mode with week 12 sends
        // year, week = 12, statisticsMode = 1 and billType; year is asserted non-null.
        val param: MutableMap<String, Any> = HashMap()
        param.put("year", year!!)
        if (statisticsMode == 1) {
            param.put("week", week!!)
        } else if (statisticsMode == 2) {
            param.put("monthly", monthly!!)
        }
        param.put("statisticsMode", statisticsMode)
        param.put("billType", billType)

        // Each call launches a new job and overwrites chartJob, so onDestroy keeps only the latest
        // handle.
        chartJob = CoroutineScope(Dispatchers.Main).launch {

            try {
                // 在协程中调用网络请求方法
                val instance = RRRetrofitClient(1).getService()
                val apiResult = instance.getBillChart(param)
                dismissProgressDialog()
                if (apiResult.code == 200) {
                    val resp = apiResult.data!!
                    // The total label follows billType as it stands when the response arrives.
                    if (billType == 1) {
                        findViewById<TextView>(R.id.tv_amount).text = "总收入：${resp.totalAmount}"
                    } else {
                        findViewById<TextView>(R.id.tv_amount).text = "总支出：${resp.totalAmount}"
                    }
                    findViewById<TextView>(R.id.tv_mean).text = "平均值：${resp.averageAmount}"

                    // The field is replaced before setChart, so popup lookups by entry index use
                    // the same rows the chart draws.
                    statisticsDataList = resp.statisticsDataList!!
                    //设置统计图
                    setChart(resp.averageAmount!!, statisticsDataList!!)

                    typeStatisticsList = resp.typeStatisticsList
                    jzBillChartAapter!!.setNewData(typeStatisticsList?.toMutableList())
                    jzBillChartAapter!!.notifyDataSetChanged()
                } else if (LoginHelper.isLoginRequiredError(apiResult.code, apiResult.message)) {
                    LoginHelper.logout(this@RRBillChartActivity)
                } else {
                    LoginHelper.showToast(apiResult.message)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                dismissProgressDialog()
                // 处理网络请求异常
                LoginHelper.showToast(e.toString())
            }
        }

    }

    /**
     * 显示折线图详细信息弹窗
     * @param chartDataIndex 折线图点的下标
     * @param showAll 是否展示详细账单 true 显示 false 不显示
     * @param x x坐标
     * @param y y坐标
     * @param amount 折线图y坐标点数据
     * @param isLongPress  是否是长按
     */
    fun showChartPopup(
        chartDataIndex: Int,
        showAll: Boolean,
        x: Int,
        y: Int,
        amount: String,
        isLongPress: Boolean
    ) {
        // Closes any open popup so that only one shows at a time.
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }

        MobclickAgent.onEvent(this, "chartHint")
        // 加载浮窗布局文件
        val popupView = LayoutInflater.from(this).inflate(R.layout.popup_chart_bill, null)
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popupWindow!!.isOutsideTouchable = true

        // chartDataIndex must fall within statisticsDataList, which holds the rows the chart was
        // drawn from.
        val statisticsDataListItem = statisticsDataList!![chartDataIndex]

        val ll_no_amount = popupView.findViewById<LinearLayout>(R.id.ll_no_amount)
        val ll_have_amount = popupView.findViewById<LinearLayout>(R.id.ll_have_amount)
        val rv_chart_marker = popupView.findViewById<RecyclerView>(R.id.rv_chart_marker)
        val iv_bottom = popupView.findViewById<ImageView>(R.id.iv_bottom)
        val tv_amount = popupView.findViewById<TextView>(R.id.tv_amount)

        // Positive amount: the popup's bill list is filled from a request, and the popup opens
        // only after that request.
        if (showAll) {
            ll_no_amount.visibility = View.GONE;
            ll_have_amount.visibility = View.VISIBLE;
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            rv_chart_marker.layoutManager = layoutManager
            rv_chart_marker.adapter = jDChartMarkerAapter!!

            // Asks for the first three bills in the point's date range, sorted by amount, then
            // fills the list and shows the popup (loadBillDetailsAndShowPopup).
            val param: MutableMap<String, Any> = HashMap()
            param.put("pageNum", 1);
            param.put("pageSize", 3);
            param.put("billType", billType);
            param.put("startDate", statisticsDataListItem.indexStartDate!!);
            param.put("endDate", statisticsDataListItem.indexEndDate!!);
            param.put("sortField", "bill_amount");
            // Offline, no request is made, so no popup appears for this point.
            if (isInternetAvailable()) {
                popupBillsJob = CoroutineScope(Dispatchers.Main).launch {
                    loadBillDetailsAndShowPopup(param, tv_amount, amount, x, iv_bottom, popupView, y, isLongPress)
                }
            } else {
                LoginHelper.showToast("网络连接失败")
            }

        } else {
            // Zero amount: the popup is placed and shown here directly, without a request.
            ll_no_amount.visibility = View.VISIBLE;
            ll_have_amount.visibility = View.GONE;
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val screenWidth: Int = dm.widthPixels //获取屏幕宽度
            val location = IntArray(2)
            // location is the chart's top-left corner on screen; the highlight's x and y are
            // relative to the chart, so they are added to it.
            findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(location)

            // Measured unconstrained to get the popup's natural size before placing it.
            popupWindow!!.contentView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            val popupHeight =
                popupWindow!!.contentView.measuredHeight  // Get height of popupView
            val popupWidth = popupWindow!!.contentView.measuredWidth  //popup width
            // Horizontal inset in px from dp2px.
            val padding = dp2px(21f)

            // The popup would run past the right edge. It is moved left of x - 10 by setX =
            // popupWidth - (screenWidth - x - padding), and iv_bottom is shifted right by setX, so
            // it stays at x - 10. For example, with a 300 px popup, a 1080 px screen, x = 900 and
            // padding 63, the margin is 300 - 117 = 183.
            if (popupWidth + x > screenWidth) {
                val setX = popupWidth - (screenWidth - x - padding)
                val layoutParams = iv_bottom.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(setX, 0, 0, 0)
                iv_bottom.layoutParams = layoutParams
                popupWindow!!.showAtLocation(
                    popupView,
                    Gravity.NO_GRAVITY,
                    location[0] + x - 10 - setX,
                    location[1] + y - popupHeight
                )

            } else {
                // Left-edge case, where half the popup would start left of x + padding. For
                // example, width 300, x = 50 and padding 63 give 113 - 150 = -37, so the arrow
                // margin is 113 and the popup's left edge is at location[0] - 73.
                if ((x + padding) - popupWidth / 2 < 0) {
                    val layoutParams = iv_bottom.layoutParams as LinearLayout.LayoutParams
                    layoutParams.setMargins(x + padding, 0, 0, 0)
                    iv_bottom.layoutParams = layoutParams
                    popupWindow!!.showAtLocation(
                        popupView,
                        Gravity.NO_GRAVITY,
                        location[0] + x - 10 - (x + padding),
                        location[1] + y - popupHeight
                    )

                } else {
                    // Centred case: the arrow sits at half the width. With width 300 and x = 400,
                    // the margin is 150 and the left edge is at location[0] + 240. In all three
                    // branches the left edge plus the margin equals location[0] + x - 10, and the
                    // popup's bottom sits at the point's y.
                    val layoutParams = iv_bottom.layoutParams as LinearLayout.LayoutParams
                    layoutParams.setMargins(popupWidth / 2, 0, 0, 0)
                    iv_bottom.layoutParams = layoutParams
                    popupWindow!!.showAtLocation(
                        popupView,
                        Gravity.NO_GRAVITY,
                        location[0] + x - 10 - (popupWidth / 2),
                        location[1] + y - popupHeight
                    )
                }
            }

            // Tap popups close after 2000 ms; long-press popups are closed by onChartGestureEnd
            // instead.
            if (isLongPress == false) {
                // 延时消失
                popupView.postDelayed({
                    // Checks the field as it stands when the timer fires.
                    if (popupWindow != null && popupWindow!!.isShowing) {
                        popupWindow!!.dismiss()
                    }
                }, 2000)
            }

        }
    }

    /**
     * Converts dp to px with the system display density, rounded to nearest by adding 0.5 before
     * truncating: 21 dp at density 2.75 gives 57.75 + 0.5, which is 58.
     */
    fun dp2px(dpValue: Float): Int {
        val scale: Float = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 创建折线统计图统计图
     * @param averageAmount 平均值
     * @param statisticsDataList 折线图数据
     */
    fun setChart(averageAmount: String, statisticsDataList: List<RRBillChartBean.StatisticsDataList>) {
        // Each row becomes one point with x = its list index and y = its amount, so chart x values
        // map back into statisticsDataList.
        val entries = ArrayList<Entry>() //数据源
        val colorList = ArrayList<Int>() //折线点颜色
        val xValueList = ArrayList<String>() //下标值
        val yValueList = ArrayList<String>() //y值
        // The largest amount is kept as its response text so the max line can use it as the label;
        // it stays "0" when no amount is positive. For example, amounts 12.5, 40 and 8 give "40".
        var MaxY:String = "0" //最大y值

        for ((index, a) in statisticsDataList.withIndex()) {
            val b = a.statisticsAmount.toFloat()
            entries.add(Entry(index.toFloat(), b))


            // The x labels are each row's index field, looked up by entry x through the formatter
            // set near the end.
            xValueList.add(a.index.toString())
            // Each point's circle colour depends on whether its amount is positive.
            if (a.statisticsAmount.toFloat() > 0) {
                colorList.add(resources.getColor(R.color.fived))
            } else {
                colorList.add(Color.parseColor("#888888"))
            }
            if (MaxY.toFloat() < a.statisticsAmount.toFloat()) {
                MaxY = a.statisticsAmount
            }
            // One empty label per row; through IndexAxisValueFormatter the left-axis ticks render
            // as empty text, which leaves the max line's label as the visible y value.
            yValueList.add("")
        }

        val lineDataSet = LineDataSet(entries, "")
        lineDataSet.setDrawValues(false) //在每个点数值上方
        lineDataSet.lineWidth = 2.5f //折线宽度
        lineDataSet.setCircleColors(colorList) //点颜色
        lineDataSet.setCircleColor(Color.parseColor("#888888")) //点颜色
        lineDataSet.setDrawFilled(true) //开启内部渐变色
        lineDataSet.fillDrawable = resources.getDrawable(R.drawable.bg_cmp5)
        lineDataSet.highLightColor = Color.TRANSPARENT //高亮线颜色
        val lineData = LineData(lineDataSet)

        // 禁用数据点值的显示
        findViewById<LineChart>(R.id.line_chart).data = lineData
        lineData.setDrawValues(false)
        val xAxis: XAxis = findViewById<LineChart>(R.id.line_chart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // Minimum 0 so the point at index 0 sits on the left edge.
        xAxis.axisMinimum = 0f
        xAxis.textColor = Color.parseColor("#888888") // 设置X轴文字颜色
        xAxis.textSize = 10f // 设置X轴文字大小
        xAxis.setDrawGridLines(false) //是否展示网格线
        val leftAxis: YAxis = findViewById<LineChart>(R.id.line_chart).axisLeft
        leftAxis.axisMinimum = 0f //y轴最小值
        leftAxis.setDrawGridLines(false) //是否展示网格线
        leftAxis.setValueFormatter(IndexAxisValueFormatter(yValueList)) //设置y轴值
        leftAxis.axisLineColor = Color.parseColor("#ffffff") // 设置Y轴线颜色
        val legend = findViewById<LineChart>(R.id.line_chart).legend
        legend.isEnabled = false //是否显示最下面文字
        val rightAxis: YAxis = findViewById<LineChart>(R.id.line_chart).axisRight
        rightAxis.isEnabled = false //是否显示右边y轴
        findViewById<LineChart>(R.id.line_chart).axisLeft.isEnabled = true //是否显示左边y轴
        // Lets the axis maximum refit to the new data on each reload.
        leftAxis.resetAxisMaximum()

        //平均值的那条线
        val averageLine = LimitLine(BigDecimal(averageAmount).toFloat(), "")
        averageLine.lineWidth = 0.5f
        averageLine.enableDashedLine(20f, 10f, 0f)//设置线段式样
        averageLine.lineColor = Color.parseColor("#cccccc") // 设置线的颜色
        averageLine.labelPosition =
            LimitLine.LimitLabelPosition.RIGHT_TOP
        // Lines from the previous load are dropped first, so reloads do not stack them.
        leftAxis.removeAllLimitLines()
        leftAxis.addLimitLine(averageLine)

        //最大值的那条线
        val maxLine = LimitLine(BigDecimal(MaxY).toFloat(), "")
        maxLine.lineWidth = 0.5f
        maxLine.lineColor = Color.parseColor("#cccccc") // 设置线的颜色
        maxLine.labelPosition =
            LimitLine.LimitLabelPosition.RIGHT_TOP
        maxLine.label = MaxY
        maxLine.textSize = 7f
        maxLine.textColor = Color.parseColor("#888888")
        leftAxis.addLimitLine(maxLine)

        val description: Description = findViewById<LineChart>(R.id.line_chart).description
        description.isEnabled = false //关闭描述

        xAxis.valueFormatter = IndexAxisValueFormatter(xValueList)
        findViewById<LineChart>(R.id.line_chart).setScaleEnabled(false) //禁止缩放
        findViewById<LineChart>(R.id.line_chart).setNoDataText("暂无数据") //没数据时的显示文字
        // Redraws with the new data, then animates along x over 1000 ms.
        findViewById<LineChart>(R.id.line_chart).invalidate()
        findViewById<LineChart>(R.id.line_chart).animateX(1000) // 动画间隔
    }

    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the details screen, request code 100, triggers a reload, whatever its result code.
        when (requestCode) {
            100 -> {
                requestData()
            }
        }
    }

    /**
     * Cancels any request still running, so no response updates views after destruction; each
     * coroutine rethrows the cancellation.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (chartJob != null) {
            chartJob!!.cancel()
        }
        if (billTimeJob != null) {
            billTimeJob!!.cancel()
        }
        if (popupBillsJob != null) {
            popupBillsJob!!.cancel()
        }
    }
}
