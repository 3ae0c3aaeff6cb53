/*
 * Lists the days in a chosen date range whose almanac entry contains the activity passed in the
 * intent, among either its suitable (yi) or avoided (ji) items depending on the type extra.
 * initView reads the extras, sets a default range from now to 90 days ahead, and wires up the two
 * date pickers and the switch. Each change to the range or the switch runs initTime and then
 * search. initTime refreshes the two date labels and the year, month and day fields that seed the
 * pickers. search scans the range day by day and gives the matching dates to the adapter under a
 * header that shows their count.
 */
package com.rs.account.ben.ui.calendar

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bill.adapter.CalendarDateAdapter
import app.dialog.CalendarDialog
import com.rs.account.ben.R
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.DateUtils
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.SpanUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.ToastUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import app.calendar.core.DayInfo
import app.calendar.core.LunarCalendar

class RRYJDetailActivity:BaseActivity() {
    var type:Int = 1//1 = suitable (宜), otherwise avoid (忌)
    var adapter:CalendarDateAdapter? = null
    /**
     * These six values are only initial seeds: initTime overwrites all of them from startDate and
     * endDate in initView, before either picker can open, and the dialogs open on them as their
     * initial selection.
     */
    private var startYear = 2021
    private var startMonth = 5
    private var startDay = 20
    private var endYear = 2021
    private var endMonth = 8
    private var endDay = 20
    private var startDateDialog: CalendarDialog? = null
    private var endDateDialog: CalendarDialog? = null
    /**
     * These hold the range that search scans; both are set in initView and replaced only by the
     * picker callbacks.
     */
    private var startDate:Date? = null
    private var endDate:Date? = null
    var content:String? = null
    /**
     * When true, search keeps only days whose weekOfDay is 0 or 6, checked before the almanac
     * lookup.
     */
    var isShowWeekend:Boolean = false
    /**
     * search replaces this with a new list on every run; it is also the list handed to the
     * adapter.
     */
    var dayList:MutableList<Date>? = null

    override fun initView(savedInstanceState: Bundle?) {
        // If the extra is missing, type defaults to 1. If content is missing, it stays null and is
        // still put into the title and compared against almanac entries as is.
        type = intent.getIntExtra("type",1)
        content = intent.getStringExtra("content")
        val view:RelativeLayout = findViewById(R.id.rl_top)
        StatusBarUtil.setPaddingSmart(this, view)
        val ivBack:ImageView = findViewById(R.id.iv_back)
        ivBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        val tvYjTitle:TextView = findViewById(R.id.tv_yj_title)
        tvYjTitle.text = if(type==1) "宜${content}" else "忌${content}"
        adapter = CalendarDateAdapter()
        val rl_day:RecyclerView = findViewById(R.id.rl_day)
        rl_day.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        findViewById<RecyclerView>(R.id.rl_day).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rl_day).adapter = adapter
        // The default range runs from the current moment to 90 days later. It keeps the time of
        // day and matches the 90-day limit the end picker enforces.
        startDate = Date()
        val instance = Calendar.getInstance()
        instance.time = startDate
        instance.add(Calendar.DAY_OF_MONTH,90)
        endDate = instance.time

        // initTime must run here so the picker seed fields match the dates before any dialog can
        // open; search then fills the list once.
        initTime()
        search()

        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_start_time), object : RxUtils.OnEvent {
            override fun onEventClick() {
                showDialogStart()
            }
        })
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_end_time), object : RxUtils.OnEvent {
            override fun onEventClick() {
                showDialogEnd()
            }
        })
        // The switch is set unchecked before its listener is attached, so this line does not
        // trigger an extra search.
        findViewById<Switch>(R.id.s_v).isChecked = false
        // text appearance style for the unchecked switch
        findViewById<Switch>(R.id.s_v).setSwitchTextAppearance(this,R.style.SwitchTextOff)
        findViewById<Switch>(R.id.s_v).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The two branches differ only in switch style and the flag value; both rerun
                // initTime and search so the list reflects the filter at once.
                if(isChecked) {
                    // text appearance style for the checked switch
                    findViewById<Switch>(R.id.s_v).setSwitchTextAppearance(this@RRYJDetailActivity,R.style.SwitchTextOn)
                    isShowWeekend = true
                    initTime()
                    search()
                } else {
                    findViewById<Switch>(R.id.s_v).setSwitchTextAppearance(this@RRYJDetailActivity,R.style.SwitchTextOff)
                    isShowWeekend = false
                    initTime()
                    search()
                }
            }

        })
    }

    private fun initTime() {
        // DayInfo supplies the Gregorian year, month, day and week name, and LunarCalendar
        // supplies the lunar month and day names. The label reads "year.month.day 周<weekName>
        // <lunarMonthName>月<lunarDayName>".
        var targetDayInfo = DayInfo(startDate)
        startYear = targetDayInfo.year
        startMonth = targetDayInfo.month
        startDay = targetDayInfo.day
        var targetLunarCalendar = LunarCalendar(startDate)
        var stringDate =
            "${startYear}.${startMonth}.${startDay} 周${targetDayInfo.weekName} ${targetLunarCalendar.lunarMonthName}月${targetLunarCalendar.lunarDayName}"
        findViewById<TextView>(R.id.tv_start_time).setText(stringDate)

        // The same steps are repeated for endDate, writing the end fields and label.
        targetDayInfo = DayInfo(endDate)
        endYear = targetDayInfo.year
        endMonth = targetDayInfo.month
        endDay = targetDayInfo.day
        targetLunarCalendar = LunarCalendar(endDate)
        stringDate =
            "${endYear}.${endMonth}.${endDay} 周${targetDayInfo.weekName} ${targetLunarCalendar.lunarMonthName}月${targetLunarCalendar.lunarDayName}"
        findViewById<TextView>(R.id.tv_end_time).setText(stringDate)
    }

    private fun search() {
        val instance = Calendar.getInstance()
        instance.time = startDate
        dayList = ArrayList()
        instance.add(Calendar.DAY_OF_MONTH,-1)
        // The cursor starts one day before startDate and is advanced at the top of each pass, so
        // the day compared here is the one before the day examined; the loop stops once that day
        // reaches endDate. Example: start 1, end 3 examines days 1 to 3.
        while(DateUtils.getDayInt(endDate)>DateUtils.getDayInt(instance.getTime())) {
            instance.add(Calendar.DAY_OF_MONTH,1)
            var date = instance.getTime()// 取第二天日期
            var lunarCalendar = LunarCalendar.fromDate(date)
            // The yi and ji branches are identical except for which list of entries is searched
            // for content.
            if(type==1) {
                if(isShowWeekend) {
                    // The empty branch lets weekend days fall through to the lookup; every other
                    // day is skipped with continue before any matching.
                    if(lunarCalendar.weekOfDay==0||lunarCalendar.weekOfDay==6) {
                    } else {
                        continue
                    }
                }
                // The break stops at the first equal entry, so a day is added once even if content
                // appears in its list more than once.
                for(item in lunarCalendar.yi) {
                    if(item==content) {
                        dayList!!.add(date)
                        break
                    }
                }
            } else {
                if(isShowWeekend) {
                    if(lunarCalendar.weekOfDay==0||lunarCalendar.weekOfDay==6) {
                    } else {
                        continue
                    }
                }
                for(item in lunarCalendar.ji) {
                    if(item==content) {
                        dayList!!.add(date)
                        break
                    }
                }
            }
        }
        // header layout with the result summary
        val headerView: View = LayoutInflater.from(this)
            .inflate(R.layout.layout_yj_detail_header, null, false)
        // The header reads as a count of recent days suitable or to avoid for content, with the
        // number drawn in red at size 17.
        SpanUtils.with(headerView.findViewById<TextView>(R.id.tv_title))
            .append("近期${if(type==1) "宜" else "忌"}${content}的日子共有 ")
            .append(dayList!!.size.toString())
            .setForegroundColor(Color.parseColor("#BE4943"))
            .setFontSize(17,true)
            .append(" 天")
            .create()
        // The previous header is removed first, otherwise each new search would stack another
        // header above the list.
        adapter!!.removeAllHeaderView()
        adapter!!.addHeaderView(headerView)
        adapter!!.setList(dayList)
    }

    private fun showDialogEnd() {
        endDateDialog = CalendarDialog(this, endYear, endMonth, endDay)
        endDateDialog?.setOnDateSelectListener(object : CalendarDialog.OnDateSelectListener{
            override fun toDate(yearOnSelected: Int, monthOnSelected: Int, dayOnSelected: Int) {
                // The gap is measured from startDate to the picked day. More than 90 days is
                // rejected with a toast, and endDate and the list are left unchanged.
                val diff = com.rs.account.ben.util.DateUtil.getIntervalDaysByDate(
                    startDate, DateUtils.strToDate(
                        "$yearOnSelected-$monthOnSelected-$dayOnSelected", "yyyy-MM-dd"
                    )
                )
                if (diff > 90) {
                    ToastUtils.showLong("抱歉，只能查询90天之内的信息，请重新选择")
                    return
                }
                // Compared by calendar day, so an end on the start's own day is accepted even when
                // startDate holds a later time of day.
                if (DateUtils.getDayInt(DateUtils.strToDate("$yearOnSelected-$monthOnSelected-$dayOnSelected", "yyyy-MM-dd")) < DateUtils.getDayInt(startDate)) {
                    ToastUtils.showLong("结束时间不能在开始时间之前，请重新选择")
                    return
                }
                // The picked day is parsed again to midnight of that date, so endDate carries no
                // time of day.
                endDate = DateUtils.strToDate(
                    "$yearOnSelected-$monthOnSelected-$dayOnSelected", "yyyy-MM-dd"
                )
                initTime()
                search()
            }

            override fun toDay() {
                // Formatting today and parsing it back gives today's midnight, so the end matches
                // what toDate would produce for the same day.
                val endString = DateUtils.toLocaleString(Date(), "yyyy-MM-dd")
                // This local endDate shadows the field; the field is written only after both
                // checks pass, through the qualified assignment below.
                val endDate = SimpleDateFormat("yyyy-MM-dd").parse(endString)
                val diff = com.rs.account.ben.util.DateUtil.getIntervalDaysByDate(startDate, endDate)
                if (diff > 90) {
                    ToastUtils.showLong("抱歉，只能查询90天之内的信息，请重新选择")
                    return
                }
                // A negative gap means startDate is later than today. That can happen after a
                // future start was picked, and the choice is refused.
                if (diff < 0) {
                    ToastUtils.showLong("结束时间不能在开始时间之前，请重新选择")
                    return
                }
                this@RRYJDetailActivity.endDate = endDate
                initTime()
                search()
            }
        })
        endDateDialog?.setOnDismissListener(DialogInterface.OnDismissListener {
        })
        endDateDialog?.show()
    }

    private fun showDialogStart() {
        startDateDialog = CalendarDialog(this, startYear, startMonth, startDay)
        startDateDialog?.setOnDateSelectListener(object : CalendarDialog.OnDateSelectListener{
            override fun toDate(yearOnSelected: Int, monthOnSelected: Int, dayOnSelected: Int) {
                // Unlike the end picker, a new start is always accepted; the end is adjusted to
                // fit it instead.
                startDate = DateUtils.strToDate(
                    "$yearOnSelected-$monthOnSelected-$dayOnSelected", "yyyy-MM-dd"
                )
                // If the new start leaves a span over 90 by DateUtils.getDayInt, or puts the end
                // before the start, endDate resets to exactly 90 days after the new start.
                if(DateUtils.getDayInt(endDate)-DateUtils.getDayInt(startDate)>90||
                    DateUtils.getDayInt(endDate)<DateUtils.getDayInt(startDate)) {
                    val instance = Calendar.getInstance()
                    instance.time = startDate
                    instance.add(Calendar.DAY_OF_MONTH,90)
                    endDate = instance.time
                }
                initTime()
                search()
            }

            override fun toDay() {
                // Today's start keeps the current time of day, as in initView, rather than
                // midnight.
                startDate = Date()
                if(DateUtils.getDayInt(endDate)-DateUtils.getDayInt(startDate)>90||
                    DateUtils.getDayInt(endDate)<DateUtils.getDayInt(startDate)) {
                    val instance = Calendar.getInstance()
                    instance.time = startDate
                    instance.add(Calendar.DAY_OF_MONTH,90)
                    endDate = instance.time
                }
                initTime()
                search()
            }
        })
        startDateDialog?.setOnDismissListener(DialogInterface.OnDismissListener {
        })
        startDateDialog?.show()
    }

    /**
     * Nothing is loaded here; all setup and the first search happen in initView.
     */
    override fun initData() {
    }

    /**
     * This layout must contain every view ID that initView and initTime look up.
     */
    override fun setLayoutId(): Int {
        return R.layout.activity_yj_detail
    }
}
