package lib.calendar.core.base.widget.listener

/** A month page of the calendar came into view; date = [year, month (1-12)]. */
interface OnPagerChangeListener {
    /**
     * position is the page index; date carries only the year and month, never a day.
     */
    fun onPagerChanged(position: Int, date: IntArray)
}
