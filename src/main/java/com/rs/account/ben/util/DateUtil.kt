package com.rs.account.ben.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Date formatting, parsing and day arithmetic (local time zone). */
object DateUtil {

    /** Now, formatted with [pattern] (e.g. "HH:mm"). */
    @JvmStatic
    fun getCurDate(pattern: String): String = toLocaleString(Date(), pattern)

    @JvmStatic
    fun toLocaleString(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /** Parses [text] with [pattern]; text that doesn't parse (or null) gives the current time. */
    @JvmStatic
    fun strToDate(text: String?, pattern: String): Date =
        text?.let { runCatching { SimpleDateFormat(pattern, Locale.getDefault()).parse(it) }.getOrNull() } ?: Date()

    /** Whole calendar days from [start] to [end] (negative if [end] is earlier); 0 if either is null. */
    @JvmStatic
    fun getIntervalDaysByDate(start: Date?, end: Date?): Int =
        if (start == null || end == null) 0 else dayNumber(end) - dayNumber(start)

    /** Whole days from [start] to [end], both "yyyy-MM-dd". */
    @JvmStatic
    fun getIntervalDays2(start: String?, end: String?): Int =
        getIntervalDaysByDate(strToDate(start, "yyyy-MM-dd"), strToDate(end, "yyyy-MM-dd"))

    /** [date] moved by [days] days (negative goes back). */
    @JvmStatic
    fun appendTime(date: Date, days: Int): Date =
        Calendar.getInstance().apply { time = date; add(Calendar.DAY_OF_MONTH, days) }.time

    /** The local calendar day of [date], counted from 1970-01-01. */
    internal fun dayNumber(date: Date): Int =
        Math.floorDiv(date.time + TimeZone.getDefault().getOffset(date.time), 86_400_000L).toInt()
}
