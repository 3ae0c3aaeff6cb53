package com.rs.account.ben.util

import java.util.Calendar
import java.util.Date

/** Date helpers used by the calendar and comment screens (months 1-12). */
object DateUtils {

    private val WEEK_NAMES = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    /** The weekday name of the date, e.g. "星期一". */
    @JvmStatic
    fun getWeek(year: Int, month: Int, day: Int): String =
        WEEK_NAMES[Calendar.getInstance().apply { clear(); set(year, month - 1, day) }.get(Calendar.DAY_OF_WEEK) - 1]

    @JvmStatic
    fun dateToStr(date: Date, pattern: String): String = DateUtil.toLocaleString(date, pattern)

    @JvmStatic
    fun toLocaleString(date: Date, pattern: String): String = DateUtil.toLocaleString(date, pattern)

    /** Parses [text] with [pattern]; text that doesn't parse (or null) gives the current time. */
    @JvmStatic
    fun strToDate(text: String?, pattern: String): Date = DateUtil.strToDate(text, pattern)

    /** A day number (days since 1970-01-01, local time) whose differences count calendar days; 0 for null. */
    @JvmStatic
    fun getDayInt(date: Date?): Int = if (date == null) 0 else DateUtil.dayNumber(date)
}
