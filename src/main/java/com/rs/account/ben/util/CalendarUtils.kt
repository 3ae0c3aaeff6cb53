package com.rs.account.ben.util

import java.util.Calendar

/** Gregorian calendar helpers; months are 1-12. */
object CalendarUtils {

    /** The week of the year the date falls in. */
    @JvmStatic
    fun getNumberWeek(year: Int, month: Int, day: Int): Int =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day) }.get(Calendar.WEEK_OF_YEAR)

    /** The number of the month's last day (28-31). */
    @JvmStatic
    fun getLastDayOfMonth(year: Int, month: Int): Int =
        Calendar.getInstance().apply { clear(); set(year, month - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
}
