/*
 * The kept Calendar is the single source of the shown date. init(calendar) copies it in, and
 * show() fills the three pickers from it in the current mode. Each wheel turn runs onWheel, which
 * converts the pickers' values back to a Gregorian date, stores it, redraws and then hands the
 * listener a copy. Switching mode redraws the same kept date in the other form. lunarMonths, set
 * by show, is what lets onWheel turn a month-column index back into a lunar month.
 */
package com.rs.account.ben.calcore.weiget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.nlf.calendar.Lunar
import com.nlf.calendar.LunarYear
import com.nlf.calendar.Solar
import com.nlf.calendar.util.LunarUtil
import com.nlf.calendar.util.SolarUtil
import java.util.Calendar

/**
 * Date wheel of three columns (year, month, day). In Gregorian mode the columns are the solar
 * date; in lunar mode they are the lunar year, month (leap months included) and day, converted
 * with the cn.6tail lunar library. Either way the date kept is a Gregorian Calendar.
 */
class GregorianLunarCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    class CalendarData(val calendar: Calendar)

    interface OnDateChangedListener {
        fun onDateChanged(calendarData: CalendarData)
    }

    private val yearPicker = NumberPicker(context)
    private val monthPicker = NumberPicker(context)
    private val dayPicker = NumberPicker(context)
    private var calendar: Calendar = Calendar.getInstance()
    private var lunarMode = false
    private var listener: OnDateChangedListener? = null

    /** Lunar months of the year shown, in order; a negative number is a leap month. */
    private var lunarMonths: List<Int> = emptyList()

    init {
        orientation = HORIZONTAL
        for (picker in listOf(yearPicker, monthPicker, dayPicker)) {
            picker.wrapSelectorWheel = false
            picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            addView(picker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            // NumberPicker's value setter does not fire this listener, so the show() inside
            // onWheel does not call onWheel again.
            picker.setOnValueChangedListener { _, _, _ -> onWheel() }
        }
    }

    fun init(calendar: Calendar) {
        // A copy, so later wheel turns never change the caller's Calendar.
        this.calendar = calendar.clone() as Calendar
        show()
    }

    fun setOnDateChangedListener(listener: OnDateChangedListener?) {
        this.listener = listener
    }

    /**
     * Also a copy, so whoever receives it cannot alter the kept date.
     */
    fun getCalendarData() = CalendarData(calendar.clone() as Calendar)

    fun toGregorianMode() {
        lunarMode = false
        show()
    }

    fun toLunarMode() {
        lunarMode = true
        show()
    }

    /** Reads the three columns into the kept date, then redraws them (month lengths change). */
    private fun onWheel() {
        val solar = if (lunarMode) {
            val months = LunarYear.fromYear(yearPicker.value).monthsInYear.map { it.month }
            // The month column holds an index into the previously shown lunarMonths. If that month
            // does not occur in the chosen year, such as a leap month the year lacks, the first of
            // that year's months is used instead.
            val month = lunarMonths.getOrNull(monthPicker.value)?.takeIf { it in months } ?: months.first()
            val days = LunarYear.fromYear(yearPicker.value).getMonth(month).dayCount
            // The day is clamped to the month's length, e.g. 30 in a 29-day month becomes 29.
            Lunar.fromYmd(yearPicker.value, month, minOf(dayPicker.value, days)).solar
        } else {
            val days = SolarUtil.getDaysOfMonth(yearPicker.value, monthPicker.value)
            // E.g. the 31st with February 2023 chosen becomes the 28th.
            Solar.fromYmd(yearPicker.value, monthPicker.value, minOf(dayPicker.value, days))
        }
        // Only year, month (0-based) and day change; the time of day is kept.
        calendar.set(solar.year, solar.month - 1, solar.day)
        // Redraws because the day count and the lunar month list can differ for the new year or
        // month.
        show()
        listener?.onDateChanged(getCalendarData())
    }

    private fun show() {
        val solar = Solar.fromYmd(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)
        )
        if (lunarMode) {
            val lunar = solar.lunar
            val year = LunarYear.fromYear(lunar.year)
            // Only the months that belong to this lunar year are kept, in order, with leap months
            // as negative numbers.
            lunarMonths = year.monthsInYear.filter { it.year == lunar.year }.map { it.month }
            setColumn(yearPicker, FIRST_YEAR, LAST_YEAR, lunar.year, null)
            // The month column runs over list indexes, labelled by name. Math.abs picks the name
            // of a leap month, with 闰 put in front of it.
            setColumn(monthPicker, 0, lunarMonths.size - 1, lunarMonths.indexOf(lunar.month),
                lunarMonths.map { (if (it < 0) "闰" else "") + LunarUtil.MONTH[Math.abs(it)] + "月" })
            val days = year.getMonth(lunar.month).dayCount
            // Day labels come from LunarUtil.DAY for 1 up to the month's day count.
            setColumn(dayPicker, 1, days, lunar.day, (1..days).map { LunarUtil.DAY[it] })
        } else {
            setColumn(yearPicker, FIRST_YEAR, LAST_YEAR, solar.year, null)
            setColumn(monthPicker, 1, 12, solar.month, null)
            setColumn(dayPicker, 1, SolarUtil.getDaysOfMonth(solar.year, solar.month), solar.day, null)
        }
    }

    private fun setColumn(picker: NumberPicker, min: Int, max: Int, value: Int, names: List<String>?) {
        // The old labels are cleared first so they never meet the new range. They are set again
        // only once min and max match their count.
        picker.displayedValues = null
        picker.minValue = min
        picker.maxValue = max
        picker.displayedValues = names?.toTypedArray()
        // The value is set last so that it falls inside the new range.
        picker.value = value
    }

    companion object {
        private const val FIRST_YEAR = 1901
        /**
         * Both wheels' year columns run from 1901 to 2099.
         */
        private const val LAST_YEAR = 2099
    }
}
