package lib.calendar.core.base.widget.bean

/** One day cell of the calendar. */
class CalendarDay(private val date: IntArray) {
    /** The day as [year, month (1-12), day]. */
    fun getToday(): IntArray = date
}
