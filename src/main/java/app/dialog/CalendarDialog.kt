/*
 * A modal date picker that shows a solar/lunar calendar wheel seeded with a year, a 1-based month
 * and a day, shows the current pick in a text line, and reports the result through a callback.
 * onCreate sets up the window and calls initViews, which seeds the wheel and subscribes to its
 * changes. Each change writes back into the year, month and day fields and redraws the text. The
 * solar and lunar buttons flip the shared lunar flag, restyle both buttons, redraw the text and
 * switch the wheel's mode, while the today and cancel buttons call the listener and then dismiss.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.calendar.core.LunarCalendar
import com.rs.account.ben.R
import com.rs.account.ben.calcore.weiget.GregorianLunarCalendarView
import com.rs.account.ben.util.CalendarUtils
import com.rs.account.ben.util.DateUtils
import java.util.Calendar

/**
 * The date fields use a 1-based month and are overwritten on every wheel change, so they always
 * track the wheel's current date.
 */
class CalendarDialog(
    activity: Activity,
    private var year: Int,
    private var month: Int,
    private var day: Int
) : Dialog(activity, R.style.dialog) {
    /**
     * Both setters write this one field, since OnDateSelectListener extends DateSelectionCallback.
     * If it is never set, the safe calls in onClick skip the callback and the dialog still
     * dismisses.
     */
    private var listener: DateSelectionCallback? = null
    fun setListener(listener: DateSelectionCallback?) { this.listener = listener }
    fun setOnDateSelectListener(listener: OnDateSelectListener?) { this.listener = listener }
    private var solarButton: TextView? = null
    private var lunarButton: TextView? = null
    private var dateText: TextView? = null
    private var calendarView: GregorianLunarCalendarView? = null
    /**
     * Starts as false, so the first text and wheel mode are solar.
     */
    private var lunar = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_calendar)
        setCanceledOnTouchOutside(true) // 外部点击取消
        setCancelable(true)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER // 居中
        val dialogWindow = window!!
        dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Views are looked up only after setContentView, so initViews must run after it.
        initViews()
    }

    private fun initViews() {
        solarButton = findViewById(R.id.solar)
        lunarButton = findViewById(R.id.lunar)
        dateText = findViewById(R.id.dateText)
        calendarView = findViewById(R.id.calendar)
        findViewById<View>(R.id.solar).setOnClickListener(ViewClickListener())
        findViewById<View>(R.id.lunar).setOnClickListener(ViewClickListener())
        findViewById<View>(R.id.toDay).setOnClickListener(ViewClickListener())
        findViewById<View>(R.id.cancel).setOnClickListener(ViewClickListener())
        val calendar = Calendar.getInstance()
        // Calendar months are 0-based, so a month of 3 becomes index 2. This sets only the date
        // and keeps the current time of day.
        calendar[year, month - 1] = day
        calendarView!!.init(calendar)
        // Drawn once here so the seeded date shows before any scroll fires the listener below.
        updateDateText()
        calendarView!!.setOnDateChangedListener(object : GregorianLunarCalendarView.OnDateChangedListener {
            override fun onDateChanged(calendarData: GregorianLunarCalendarView.CalendarData) {
                val changedCalendar = calendarData.calendar
                year = changedCalendar[Calendar.YEAR]
                // Adding 1 turns the month back to 1-based, matching the constructor and what
                // updateDateText and LunarCalendar receive.
                month = changedCalendar[Calendar.MONTH] + 1
                day = changedCalendar[Calendar.DAY_OF_MONTH]
                updateDateText()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateDateText() {
        if (lunar) {
            // The local name shadows the lunar flag. Elements 0 and 1 follow the Gregorian year
            // number, which is printed unchanged.
            val lunar: Array<String> = LunarCalendar.solarToLunar(year, month, day)
            val date = StringBuilder()
            date.append(year).append("年").append(lunar[0]).append(lunar[1])
                .append(" [" + CalendarUtils.getNumberWeek(year, month, day) + "周]")
                .append(DateUtils.getWeek(year, month, day))
            dateText!!.text = date
        } else {
            val date = StringBuilder()
            date.append(year).append("年").append(month).append("月").append(day).append("日")
                .append(" [" + CalendarUtils.getNumberWeek(year, month, day) + "周]")
                .append(DateUtils.getWeek(year, month, day))
            dateText!!.text = date
        }
    }

    /**
     * A new instance is made per button. It holds no state, so every instance acts on the dialog's
     * shared fields.
     */
    inner class ViewClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.solar -> {
                    // This guard makes a tap on the already active mode do nothing, so the styling
                    // and mode switch run only on a real change.
                    if (lunar) {
                        lunar = false
                        solarButton!!.setTextColor(Color.parseColor("#FFFFFF"))
                        solarButton!!.setBackgroundResource(R.drawable.switch_item_bg_green)
                        lunarButton!!.setTextColor(Color.parseColor("#9E71FF"))
                        lunarButton!!.setBackgroundResource(R.drawable.switch_item_bg_normal)
                        // The text reads the fields, not the wheel, so it can be redrawn before
                        // the wheel changes mode.
                        updateDateText()
                        calendarView!!.toGregorianMode()
                    }
                }

                R.id.lunar -> {
                    if (!lunar) {
                        lunar = true
                        solarButton!!.setTextColor(Color.parseColor("#9E71FF"))
                        solarButton!!.setBackgroundResource(R.drawable.switch_item_bg_normal_left)
                        lunarButton!!.setTextColor(Color.parseColor("#FFFFFF"))
                        lunarButton!!.setBackgroundResource(R.drawable.switch_item_bg_green_right)
                        updateDateText()
                        calendarView!!.toLunarMode()
                    }
                }

                R.id.toDay -> {
                    listener?.toDay()
                    dismiss()
                }

                R.id.cancel -> {
                    // 回调当前选中的日期
                    val calendarData = calendarView!!.getCalendarData()
                    val calendar = calendarData.calendar
                    listener?.toDate(
                        calendar[Calendar.YEAR],
                        calendar[Calendar.MONTH] + 1,
                        calendar[Calendar.DAY_OF_MONTH]
                    )
                    dismiss()
                }
            }
        }
    }

    /**
     * Adds no members. It only lets setOnDateSelectListener accept a listener of this type.
     */
    interface OnDateSelectListener : DateSelectionCallback

    interface DateSelectionCallback {
        fun toDay()
        fun toDate(year: Int, month: Int, day: Int)
    }
}
