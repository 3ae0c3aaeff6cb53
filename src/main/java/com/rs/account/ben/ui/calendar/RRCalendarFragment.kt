/*
 * Drives a month calendar screen that shows the selected solar date with its lunar day, week
 * number and ganzhi/zodiac line, and keeps the calendar widget, the title date dialog and the
 * header in step. Setup runs in init, which is posted 200 ms after initView and is also called
 * when the fragment is shown again. init wires the widget's page and tap listeners, the today
 * button, the title dialog, the almanac link and the web entries. Every path that changes the date
 * ends in dealData, which stores mYear/mMonth/mDay and redraws the header. isClickOrDialog is
 * raised on a title tap and cleared in onDismiss, so page events caused by dialog jumps don't pick
 * a default day.
 */
package com.rs.account.ben.ui.calendar

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.rs.account.ben.R
import com.rs.account.ben.calcore.weiget.CalendarView
import com.rs.account.ben.ui.base.BaseFragment
import com.rs.account.ben.ui.wb.RRWebHelper
import com.rs.account.ben.util.CalendarUtils
import com.rs.account.ben.util.DateUtils
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.StatusBarUtil
import com.umeng.analytics.MobclickAgent

import me.jessyan.autosize.utils.LogUtils

import app.calendar.core.LunarCalendar
import app.dialog.CalendarDialog
import lib.calendar.core.base.widget.bean.CalendarDay
import lib.calendar.core.base.widget.listener.OnPagerChangeListener
import lib.calendar.core.base.widget.listener.OnSingleChooseListener

/**
 * Also acts as the dialog's dismiss listener, which is what ends the dialog guard on page changes.
 */
class RRCalendarFragment : BaseFragment(), DialogInterface.OnDismissListener {

    private var currentPosition = -1 //选择月份
    /**
     * Read once when the fragment is constructed. Indexes 0, 1 and 2 hold year, month and day, as
     * compared in dealData and setDateDefault.
     */
    private var cDate = LunarCalendar.getToday()
    private var isClickOrDialog = false
    /**
     * Guards init so listeners and the first selection are set up at most once per fragment
     * instance, even though both the delayed post and onHiddenChanged call it.
     */
    private var isInit = false

    private var calendarSelectDialog: CalendarDialog? = null//弹窗


    private var mYear = 0 //当前年份
    private var mMonth = 0 //当前月分
    private var mDay = 0 //当前日期


    /**
     * Every date change ends here. Callers move the widget themselves first, and this only updates
     * the header. It shows the today button only when the date differs from cDate, writes the
     * "year年month月" title, then fills the lunar rows.
     */
    private fun dealData(year: Int, month: Int, day: Int) {
        mYear = year
        mMonth = month
        mDay = day
        //当前天时,隐藏按钮
        if (cDate[0] == mYear && cDate[1] == mMonth && cDate[2] == mDay) {
            requireView().findViewById<ImageView>(R.id.iv_today).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_today).visibility = View.VISIBLE
        }
        // If the title view is missing it returns here, after the today button has already been
        // set.
        if (requireView().findViewById<TextView?>(R.id.tv_title) == null) return
        requireView().findViewById<TextView>(R.id.tv_title).text = "$year" + "年" + "$month" + "月"
        getLunarDate()
    }

    /**
     * Reads the date only from mYear, mMonth and mDay, so dealData must store them before calling
     * this.
     */
    private fun getLunarDate() {
        // The first two entries are joined into the lunar day text.
        val lunar: Array<String> =
            LunarCalendar.solarToLunar(mYear, mMonth, mDay)
        if (requireView().findViewById<TextView?>(R.id.tv_lunarDay) == null) return
        requireView().findViewById<TextView>(R.id.tv_lunarDay).setText(lunar[0] + lunar[1])
        requireView().findViewById<TextView>(R.id.tv_week).text =
            "第" + CalendarUtils.getNumberWeek(
                mYear,
                mMonth,
                mDay
            ) + "周 " + DateUtils.getWeek(mYear, mMonth, mDay) + " 宜忌"
        // The string has no zero padding (month 3 gives "-3-"). It is parsed back to a Date so
        // fromDate can supply the year and day ganzhi and the zodiac.
        val lunarCalendar =
            LunarCalendar.fromDate(DateUtils.strToDate("" + mYear + "-" + mMonth + "-" + mDay,"yyyy-MM-dd"))
        requireView().findViewById<TextView>(R.id.tv_attributes).text =
            "${lunarCalendar.yearGanZhi}年 ${lunarCalendar.dayGanZhi}日[属" + lunarCalendar.zodiac + "]"
    }

    private fun init() {
        if (isInit) return
        isInit = true
        var calendarView: CalendarView = requireView().findViewById(R.id.calendarView)
        // setYearMonth takes a dot-separated "year.month" and setSelectedDate takes
        // "year.month.day", both set to today.
        calendarView.setYearMonth("" + cDate[0] + "." + cDate[1])
        calendarView.setSelectedDate("" + cDate[0] + "." + cDate[1] + "." + cDate[2])
        calendarView.refresh()
        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setOnPagerChangeListener(object : OnPagerChangeListener {
                override fun onPagerChanged(position: Int, date: IntArray) {
                    Log.e("position", "" + position)
                    // While the title dialog is open, page changes come from selectDate/goToToday
                    // calls in the dialog callbacks, and this guard keeps them from overriding the
                    // date the user picked (the page is still recorded, so the next swipe compares
                    // with the month jumped to). onDismiss clears the flag.
                    if (isClickOrDialog) {
                        currentPosition = position
                        return
                    }
                    // currentPosition starts at -1; the first page event is the month shown when
                    // the listener is attached (today's). Paging back selects the month's last day
                    // and paging forward selects its first day.
                    if (position < currentPosition) {
                        setDateDefault(date[0], date[1], "past")
                    } else if (position > currentPosition) {
                        setDateDefault(date[0], date[1], "future")
                    }
                    currentPosition = position
                }
            })

        requireView().findViewById<CalendarView>(R.id.calendarView).setOnSingleChooseListener(
            object : OnSingleChooseListener {
                override fun onSingleChoose(
                    view: View?,
                    date: CalendarDay
                ) {
                    // Reselects the tapped day on the widget, then mirrors it in the header. Year,
                    // month and day come from indexes 0 to 2 of the CalendarDay's getToday()
                    // array.
                    requireView().findViewById<CalendarView>(R.id.calendarView).selectDate(
                        date.getToday()[0], date.getToday()[1], date.getToday()[2]
                    )
                    dealData(date.getToday()[0], date.getToday()[1], date.getToday()[2])
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_today)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // If goToToday fires a page change, the pager listener lands on today through
                    // setDateDefault's same-month branch, and the dealData below gives the same
                    // result.
                    requireView().findViewById<CalendarView>(R.id.calendarView).goToToday()

                    dealData(cDate[0], cDate[1], cDate[2])
                }
            })
        requireView().findViewById<TextView>(R.id.tv_title)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Raised before the dialog opens, so page changes caused by its jumps are not
                    // treated as swipes.
                    isClickOrDialog = true
                    showDialog()
                }
            })
        // Logs the "lunar" analytics event, then opens the almanac screen with the current
        // selection under "time" as an int array {year, month, day}.
        requireView().findViewById<LinearLayout>(R.id.ll_lunarDay).setOnClickListener {
            MobclickAgent.onEvent(requireActivity(),"lunar")
            var intent = Intent(activity, RRAlmanacActivity::class.java)
            val bundle = Bundle()
            bundle.putIntArray("time", intArrayOf(mYear, mMonth, mDay))
            intent.putExtras(bundle)
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_botoom).visibility = View.GONE
        // The first header render, for today, runs after all listeners are attached.
        dealData(cDate[0], cDate[1], cDate[2])

        // Closes the loading dialog that initView opened before posting init.
        dismissProgressDialog()

        // Each entry below opens an H5 page with its own title through RRWebHelper. The click
        // handler is attached through RxUtils.doubleClick.
        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_sm), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    requireActivity(),
                    "https://h5.partner.example/yishengbazixiangpi/index?channel=CHANNEL_ID",
                    "八字算命"
                )
            }
        })
        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_ys), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    requireActivity(),
                    "https://h5.partner.example/bazijingpi/index?channel=CHANNEL_ID",
                    "2021运势"
                )
            }
        })
        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_hh), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    requireActivity(),
                    "https://h5.partner.example/bazihehun/index?channel=CHANNEL_ID",
                    "八字合婚"
                )
            }
        })
        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_hy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    requireActivity(),
                    "https://h5.partner.example/baziyinyuan/index?channel=CHANNEL_ID",
                    "八字姻缘"
                )
            }
        })
        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_bzcy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    requireActivity(),
                    "https://h5.partner.example/yishengcaiyun/index?channel=CHANNEL_ID",
                    "八字财运"
                )
            }
        })
        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_xmfx), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    requireActivity(),
                    "https://h5.partner.example/xingmingpiming/index?channel=CHANNEL_ID",
                    "姓名分析"
                )
            }
        })
        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_hdxq), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    requireActivity(),
                    "https://h5.partner.example/huangdaxian/index?channel=CHANNEL_ID",
                    "黄大仙签"
                )
            }
        })
        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_zy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                RRWebHelper.showOtherH5(
                    requireActivity(),
                    "https://h5.partner.example/jingpinxingzuonianyun/index?channel=CHANNEL_ID",
                    "2021星座运"
                )
            }
        })
    }

    /**
     * Carries the delayed init, and onDestroyView clears its queue. The no-argument constructor
     * binds it to the looper of the thread that creates the fragment.
     */
    var mHandler: Handler = Handler()

    /**
     * Picks the day to select after a swipe. It is today when the new page is today's month, the
     * last day of the month for "past", and day 1 for "future". Example: swiping back one month
     * from today's selects that month's last day, such as 30 for a 30-day month. Swiping forward
     * again returns to today, not day 1. Any other direction string does nothing.
     */
    private fun setDateDefault(year: Int, month: Int, direction: String) {


        //当前年份月份与切换的相同时,切换到当前日期
        if (cDate[0] == year && cDate[1] == month) {
            requireView().findViewById<CalendarView>(R.id.calendarView).goToToday()

            dealData(cDate[0], cDate[1], cDate[2])
        } else {
            when (direction) {
                "past" -> {
                    requireView().findViewById<CalendarView>(R.id.calendarView).selectDate(
                        year,
                        month,
                        CalendarUtils.getLastDayOfMonth(
                            year,
                            month
                        )
                    )
                    dealData(
                        year,
                        month,
                        CalendarUtils.getLastDayOfMonth(
                            year,
                            month
                        )
                    )
                }
                "future" -> {
                    requireView().findViewById<CalendarView>(R.id.calendarView).selectDate(
                        year,
                        month,
                        1
                    )
                    dealData(year, month, 1)
                }
            }
        }
    }

    private fun showDialog() {
        // A new dialog is built on each title tap and opens on the current selection.
        calendarSelectDialog = CalendarDialog(activity!!, mYear, mMonth, mDay)
        calendarSelectDialog!!.setListener(object :
            CalendarDialog.DateSelectionCallback {
            // Jumps to the picked date. While isClickOrDialog is set, the pager listener only
            // records the position of any page change this causes.
            override fun toDate(year: Int, month: Int, day: Int) {
                requireView().findViewById<CalendarView>(R.id.calendarView)
                    .selectDate(year, month, day)
                dealData(year, month, day)
            }

            // Same steps as the today button: move the widget, then redraw the header for cDate.
            override fun toDay() {
                requireView().findViewById<CalendarView>(R.id.calendarView).goToToday()

                dealData(cDate[0], cDate[1], cDate[2])
            }
        })
        // Since the fragment is the dismiss listener, closing the dialog clears isClickOrDialog.
        calendarSelectDialog!!.setOnDismissListener(this)
        calendarSelectDialog!!.show()
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_calendar
    }

    /**
     * Pads the top bar below the status bar, shows the loading dialog, and defers init by 200 ms.
     * init closes that dialog when it runs.
     */
    override fun initView() {
        LogUtils.e("CalendarFragment initView")
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_calendar_top))
        showProgressDialog(R.string.loading)
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                init()
            }
        }, 200)

    }

    /**
     * Nothing is loaded here; all setup happens in init.
     */
    override fun initData() {
        LogUtils.e("calendar initData")
    }

    override fun onDestroyView() {
        // A view destroyed before the delayed setup ran drops it; a new view posts its own.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Ends the dialog guard, so later page changes are handled as swipes again.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        isClickOrDialog = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("CalendarFragment onHiddenChanged $hidden")
        // init returns at once after its first run. This call only does work if the fragment is
        // shown before the delayed init has run.
        if (!hidden) init()
    }

}
