package lib.calendar.core.base.widget.listener

import android.view.View
import lib.calendar.core.base.widget.bean.CalendarDay

/** A day of the calendar was tapped. */
interface OnSingleChooseListener {
    /**
     * view may be null, so read the chosen day from date.
     */
    fun onSingleChoose(view: View?, date: CalendarDay)
}
