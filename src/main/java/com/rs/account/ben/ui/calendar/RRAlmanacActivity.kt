/*
 * Renders a Chinese almanac page for one solar date and lets the user move between dates. dealData
 * is the single entry point for a date. It stores year, month and day in mYear, mMonth and mDay,
 * sets the title and the lunar-day label, then calls getLunarData. getLunarData fills every text
 * view and flow layout from LunarCalendar and rebuilds mData, a list of twelve two-hour entries
 * shown by getHourYJ in a horizontal list. initView picks the first date from the intent or today,
 * wires the day arrows, the date dialog, the detail screens and the web-page tiles, then renders
 * that date.
 */
package com.rs.account.ben.ui.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rs.account.ben.R
import com.rs.account.ben.bean.TimeParameterBean
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.ui.wb.RRWebHelper
import com.rs.account.ben.util.CalendarUtils
import com.rs.account.ben.util.DateUtil
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.WTFormatTest
import com.rs.account.ben.view.FlowLayout
import com.umeng.analytics.MobclickAgent

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import app.bill.adapter.TimeParameterAdapter
import app.calendar.core.LunarCalendar
import app.dialog.CalendarDialog

import org.jetbrains.anko.startActivity

class RRAlmanacActivity : BaseActivity() {
    /**
     * Starting date as an array read by index: [0] is the year, [1] the month and [2] the day. It
     * is replaced by the intent's "time" array when one is given, and refreshed when the dialog's
     * today action fires.
     */
    private var cDate: IntArray? = LunarCalendar.getToday()
    /**
     * The twelve hourly entries for the displayed day. getLunarData replaces it with a new list on
     * every render, and it is passed unchanged to the hourly detail screen.
     */
    private var mData: ArrayList<TimeParameterBean>? = null
    private var calendarSelectDialog: CalendarDialog? = null
    /**
     * The displayed solar date with a 1-based month. It is read by the title, the week number, the
     * hourly snapshots, the dialog and the previous/next day step, so dealData must set it before
     * anything renders.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 0
    override fun initData() {

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_almanac
    }

    /**
     * The fields are assigned before the view guard. A date is therefore remembered even when the
     * title views are absent, but the page is then left unrendered for it.
     */
    private fun dealData(mYear: Int, mMonth: Int, mDay: Int) {
        this.mYear = mYear
        this.mMonth = mMonth
        this.mDay = mDay
        if (findViewById<View>(R.id.tv_title) == null || findViewById<View>(R.id.tv_lunarDay) == null) return
        // No zero padding is applied: month 3, day 5 of year Y shows as Y年3月5日.
        findViewById<TextView>(R.id.tv_title).text = "$mYear" + "年" + mMonth + "月" + mDay + "日"
        val lunarDate = LunarCalendar.solarToLunar(mYear, mMonth, mDay)
        // The first two strings from solarToLunar are joined to form the lunar day label.
        findViewById<TextView>(R.id.tv_lunarDay).text = lunarDate[0] + lunarDate[1]
        // The same unpadded y-M-d text is parsed back into a Date, because LunarCalendar.fromDate
        // works from a Date rather than from the three fields.
        val date: Date = DateUtil.strToDate("$mYear-$mMonth-$mDay", "yyyy-MM-dd")
        getLunarData(date)
    }

    /**
     * A new adapter and layout manager are attached on every render, and the adapter gets the
     * mData list just built. The touch listener is set again each time, which replaces the
     * previous one.
     */
    private fun getHourYJ() {
        if (findViewById<View>(R.id.rcv_time_yj) == null) return
        val timeParameterAdapter = TimeParameterAdapter()
        findViewById<RecyclerView>(R.id.rcv_time_yj).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rcv_time_yj).adapter = timeParameterAdapter
        timeParameterAdapter.setList(mData)
        findViewById<RecyclerView>(R.id.rcv_time_yj).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Every gesture on the hourly list that ends in ACTION_UP is forwarded as a click
                // on the surrounding ll_hour_yj row, which opens the hourly detail screen.
                // Returning false leaves the event to the RecyclerView, so horizontal scrolling
                // keeps working.
                if (event != null && event.action == MotionEvent.ACTION_UP) {
                    findViewById<LinearLayout>(R.id.ll_hour_yj).performClick()
                }
                return false

            }
        })
    }

    /**
     * This method rebuilds all content derived from the date. It reads mYear, mMonth and mDay for
     * the week number and for the hourly snapshots, so it must run after those fields are set.
     */
    private fun getLunarData(date: Date) {
        val lunar = LunarCalendar.fromDate(date)
        // The line combines year, month and day stems and branches, the zodiac animal, the weekday
        // name and the week number from CalendarUtils for the stored solar date.
        findViewById<TextView>(R.id.tv_ganzhi_sx_week).text =
            lunar.getYearGanZhi() + "年 " + lunar.getMonthGanZhi() + "月 " + lunar.getDayGanZhi() + "日【属" + lunar.getZodiac() + "】周" + lunar.getWeekName() + " 第" + CalendarUtils.getNumberWeek(
                mYear, mMonth, mDay
            ) + "周"
        // Huangdi era year = lunar year + 2697
        findViewById<TextView>(R.id.tv_hd_year).text =
            "黄帝纪元" + WTFormatTest.foematInteger(lunar.getYearNumber() + 2697) + "年"
        // The four flow layouts are cleared before new chips are added. Without this, moving from
        // one day to the next would stack each day's items on top of the previous day's.
        if (findViewById<View>(R.id.fl_yi_text) != null) {
            findViewById<FlowLayout>(R.id.fl_yi_text).removeAllViews()
        }
        if (findViewById<View>(R.id.fl_ji_text) != null) {
            findViewById<FlowLayout>(R.id.fl_ji_text).removeAllViews()
        }
        // Each 宜 string becomes one inflated flow_txt chip. An empty list leaves the layout empty
        // after the clear above.
        for (s in lunar.getYi()) {
            val view = LayoutInflater.from(this).inflate(R.layout.flow_txt, null, false)
            val tvValue = view.findViewById<TextView>(R.id.tv_value)
            tvValue.text = s
            findViewById<FlowLayout>(R.id.fl_yi_text).addView(view)
        }
        // The 忌 chips are built the same way, in the order getJi returns them.
        for (s in lunar.getJi()) {
            val view = LayoutInflater.from(this).inflate(R.layout.flow_txt, null, false)
            val tvValue = view.findViewById<TextView>(R.id.tv_value)
            tvValue.text = s
            findViewById<FlowLayout>(R.id.fl_ji_text).addView(view)
        }
        findViewById<TextView>(R.id.tv_wuxing).text = lunar.getWuXing()
        // The day's clash animal and sha direction are joined into one label.
        findViewById<TextView>(R.id.tv_chongsha).text =
            "冲" + lunar.getChongAnimal() + " 煞" + lunar.getShaDirection()
        findViewById<TextView>(R.id.tv_zhishen).text = lunar.getZhiShen()
        findViewById<TextView>(R.id.tv_xingxiu).text =
            lunar.getXingXiuStar() + lunar.getXingXiuElement() + lunar.getXingXiuAnimal()
        findViewById<TextView>(R.id.tv_pengzu).text = lunar.getPengZuGan() + lunar.getPengZuZhi()

        // The lucky-deity list is cleared and refilled the same way as the 宜 and 忌 layouts.
        if (findViewById<View>(R.id.fl_jishenyiqu) != null) findViewById<FlowLayout>(R.id.fl_jishenyiqu).removeAllViews()
        for (s in lunar.getJiShenYiQu()) {
            val view = LayoutInflater.from(this).inflate(R.layout.flow_txt, null, false)
            val tvValue = view.findViewById<TextView>(R.id.tv_value)
            tvValue.text = s
            findViewById<FlowLayout>(R.id.fl_jishenyiqu).addView(view)
        }

        // The list of inauspicious deities is cleared and filled in the same way.
        if (findViewById<View>(R.id.fl_xiongshenyiji) != null) findViewById<FlowLayout>(R.id.fl_xiongshenyiji).removeAllViews()
        for (s in lunar.getXiongShenYiJi()) {
            val view = LayoutInflater.from(this).inflate(R.layout.flow_txt, null, false)
            val tvValue = view.findViewById<TextView>(R.id.tv_value)
            tvValue.text = s
            findViewById<FlowLayout>(R.id.fl_xiongshenyiji).addView(view)
        }

        findViewById<TextView>(R.id.tv_jinritaishen).text = lunar.getTaiShen()
        // The jianchu value is shown with a 日 suffix.
        findViewById<TextView>(R.id.tv_jianchu).text = lunar.getJianChu() + "日"

        // A fresh list is created here rather than cleared in place. getTimeHL appends through
        // mData?.apply, so without this assignment a null list would silently drop all twelve
        // entries.
        mData = ArrayList()

        // one entry per two-hour period of the day
        val lunar1: LunarCalendar =
            LunarCalendar.fromDate(DateUtil.strToDate("${mYear}-${mMonth}-${mDay} 00:00", "yyyy-MM-dd HH:mm"))
        // Each snapshot differs from the others only in its hour, so the hour-based getters used
        // in getTimeHL change from entry to entry.
        val lunar2: LunarCalendar =
            LunarCalendar.fromDate(DateUtil.strToDate("${mYear}-${mMonth}-${mDay} 02:00", "yyyy-MM-dd HH:mm"))
        val lunar3: LunarCalendar =
            LunarCalendar.fromDate(DateUtil.strToDate("${mYear}-${mMonth}-${mDay} 04:00", "yyyy-MM-dd HH:mm"))
        val lunar4: LunarCalendar =
            LunarCalendar.fromDate(DateUtil.strToDate("${mYear}-${mMonth}-${mDay} 06:00", "yyyy-MM-dd HH:mm"))
        val lunar5: LunarCalendar =
            LunarCalendar.fromDate(DateUtil.strToDate("${mYear}-${mMonth}-${mDay} 08:00", "yyyy-MM-dd HH:mm"))
        val lunar6: LunarCalendar =
            LunarCalendar.fromDate(DateUtil.strToDate("${mYear}-${mMonth}-${mDay} 10:00", "yyyy-MM-dd HH:mm"))
        val lunar7: LunarCalendar =
            LunarCalendar.fromDate(DateUtil.strToDate("${mYear}-${mMonth}-${mDay} 12:00", "yyyy-MM-dd HH:mm"))
        val lunar8: LunarCalendar =
            LunarCalendar.fromDate(DateUtil.strToDate("${mYear}-${mMonth}-${mDay} 14:00", "yyyy-MM-dd HH:mm"))
        val lunar9: LunarCalendar =
            LunarCalendar.fromDate(DateUtil.strToDate("${mYear}-${mMonth}-${mDay} 16:00", "yyyy-MM-dd HH:mm"))
        val lunar10: LunarCalendar =
            LunarCalendar.fromDate(DateUtil.strToDate("${mYear}-${mMonth}-${mDay} 18:00", "yyyy-MM-dd HH:mm"))
        val lunar11: LunarCalendar =
            LunarCalendar.fromDate(DateUtil.strToDate("${mYear}-${mMonth}-${mDay} 20:00", "yyyy-MM-dd HH:mm"))
        val lunar12: LunarCalendar =
            LunarCalendar.fromDate(DateUtil.strToDate("${mYear}-${mMonth}-${mDay} 22:00", "yyyy-MM-dd HH:mm"))

        // The call order sets the adapter order: twelve entries starting with the 23:00-00:59
        // period. Each label names the two-hour span that contains the sampled hour, for example
        // 02:00 falls in 01:00-02:59.
        getTimeHL("23:00-00:59", lunar1)
        getTimeHL("01:00-02:59", lunar2)
        getTimeHL("03:00-04:59", lunar3)
        getTimeHL("05:00-06:59", lunar4)
        getTimeHL("07:00-08:59", lunar5)
        getTimeHL("09:00-10:59", lunar6)
        getTimeHL("11:00-12:59", lunar7)
        getTimeHL("13:00-14:59", lunar8)
        getTimeHL("15:00-16:59", lunar9)
        getTimeHL("17:00-18:59", lunar10)
        getTimeHL("19:00-20:59", lunar11)
        getTimeHL("21:00-22:59", lunar12)
        // Runs only after all twelve entries are appended, so the adapter receives the complete
        // list.
        getHourYJ()
    }

    /**
     * Builds one TimeParameterBean from the snapshot: hour stem, branch and luck, the given label,
     * a clash/sha string, four direction labels, and the hour's 宜 and 忌. It is appended to mData,
     * and nothing is added while mData is null.
     */
    private fun getTimeHL(time: String, lunar: LunarCalendar) {
        mData?.apply {
            add(
                TimeParameterBean(
                    lunar.getHourGan(),
                    lunar.getHourZhi(),
                    lunar.getHourLuck(),
                    time,
                    "冲" + lunar.getHourChongAnimal() + " (" + lunar.getHourChongStem() + lunar.getHourChongZhi() + ") 煞" + lunar.getHourShaDirection(),
                    "财神—" + lunar.getCaiShen(),
                    "喜神—" + lunar.getXiShen(),
                    "福神—" + lunar.getFuShen(),
                    "阳贵—" + lunar.getYangGui(),
                    lunar.getHourYi(),
                    lunar.getHourJi()
                )
            )
        }
    }

    /**
     * A new dialog is built on each open and seeded with the displayed date. Both callbacks
     * re-render through dealData.
     */
    private fun showDialog() {
        calendarSelectDialog = CalendarDialog(this, mYear, mMonth, mDay)
        calendarSelectDialog?.setListener(object : CalendarDialog.DateSelectionCallback {
            override fun toDate(year: Int, month: Int, day: Int) {
                dealData(year, month, day)
            }

            override fun toDay() {
                // Re-reads today rather than reusing the starting date, so the today action can
                // differ from an intent-supplied date.
                cDate = LunarCalendar.getToday()
                dealData(cDate!![0], cDate!![1], cDate!![2])
            }
        })
        calendarSelectDialog?.show()
    }


    /**
     * Steps the displayed date by day, which is -1 or 1 here. Calendar.add carries across month
     * and year ends, so from the last day of a month, +1 gives day 1 of the next month.
     * Calendar.MONTH is zero-based, so +1 restores the 1-based month dealData expects.
     */
    private fun toLastOrNextDay(day: Int) {
        val calendar: Calendar = Calendar.getInstance()
        val date: Date? = DateUtil.strToDate("$mYear-$mMonth-$mDay", "yyyy-MM-dd")
        calendar.time = date
        calendar.add(Calendar.DATE, day)
        dealData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        // The intent must carry extras because of the !!. The "time" array is optional, and
        // without it the page opens on today.
        intent.extras!!.getIntArray("time")?.let {
            cDate = it
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Every tappable control sends its callback through RxUtils.doubleClick instead of a plain
        // click listener.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_title), object : RxUtils.OnEvent {
            override fun onEventClick() {
                showDialog()
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_left), object : RxUtils.OnEvent {
            override fun onEventClick() {
                toLastOrNextDay(-1)
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_right), object : RxUtils.OnEvent {
            override fun onEventClick() {
                toLastOrNextDay(1)
            }
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_jr_search), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Logs an analytics event through MobclickAgent before opening the search screen,
                // which is started with no extras.
                MobclickAgent.onEvent(this@RRAlmanacActivity, "jrcx")
                this@RRAlmanacActivity.startActivity<RRYJSearchActivity>()
            }
        })
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_hour_yj), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@RRAlmanacActivity, "scyj")
                // Passes the current day's twelve hourly entries to the detail screen, so it shows
                // whichever date is on screen at tap time.
                RRHourYJDetailActivity.actionStart(this@RRAlmanacActivity, mData)
            }
        })
        // This handler and every later tile handler only open a fixed web page with a title
        // through RRWebHelper.showOtherH5. None of them reads the selected date.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_ljcs), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    this@RRAlmanacActivity,
                    "https://partner-one.example/yishengbazixiangpi/index?channel=YOUR_CHANNEL_ID",
                    "热门测算"
                )
            }
        })
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_zgjm), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    this@RRAlmanacActivity,
                    "https://partner-two.example/forecastzhougongjiemengbundle/index.html?channel=YOUR_CHANNEL_ID",
                    "周公解梦"
                )
            }
        })
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_cy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    this@RRAlmanacActivity,
                    "https://partner-one.example/yishengcaiyun/index?channel=YOUR_CHANNEL_ID",
                    "2021财运"
                )
            }
        })
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_xmpm), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    this@RRAlmanacActivity,
                    "https://partner-one.example/xingmingpiming/index?channel=YOUR_CHANNEL_ID",
                    "姓名批命"
                )
            }
        })
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_zyyg), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    this@RRAlmanacActivity,
                    "https://partner-one.example/zhouyiyaogua/index?channel=YOUR_CHANNEL_ID",
                    "周易摇卦"
                )
            }
        })
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_zyqm), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    this@RRAlmanacActivity,
                    "https://partner-three.example/zhouyiqiming/index?channel=YOUR_CHANNEL_ID",
                    "周易起名"
                )
            }
        })
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_xzpd), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    this@RRAlmanacActivity,
                    "https://partner-one.example/xingzuopeidui/index?channel=YOUR_CHANNEL_ID",
                    "星座配对"
                )
            }
        })
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_syxp), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    this@RRAlmanacActivity,
                    "https://partner-one.example/shiyexiangpi/index?channel=YOUR_CHANNEL_ID",
                    "事业详批"
                )
            }
        })
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_sss), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    this@RRAlmanacActivity,
                    "https://partner-one.example/sanshengshi/index?channel=YOUR_CHANNEL_ID",
                    "三生石"
                )
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_zwmgxp), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    this@RRAlmanacActivity,
                    "https://partner-one.example/ziweiminggexiangpi/index?channel=YOUR_CHANNEL_ID",
                    "紫微命格详批"
                )
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_aisxyjy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    this@RRAlmanacActivity,
                    "https://partner-four.example/shouxiangyanjiuyuan/index?channel=YOUR_CHANNEL_ID",
                    "AI手相研究院"
                )
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_qcsqq), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    this@RRAlmanacActivity,
                    "https://partner-one.example/qiancaosi/index?channel=YOUR_CHANNEL_ID",
                    "浅草寺求签"
                )
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_lapd), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    this@RRAlmanacActivity,
                    "https://partner-one.example/lianaipeidui/index?channel=YOUR_CHANNEL_ID",
                    "恋爱配对"
                )
            }
        })
        //隐藏掉
        findViewById<LinearLayout>(R.id.ll_al_bottom).visibility = View.GONE

        // The first render runs last, after all listeners are attached, using cDate from the
        // intent or today.
        dealData(cDate!![0], cDate!![1], cDate!![2])
    }
}
