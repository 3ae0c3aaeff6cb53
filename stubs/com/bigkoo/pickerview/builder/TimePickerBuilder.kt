// Stand-in for Android-PickerView's TimePickerBuilder: only the members this app calls (including the aliases
// setSubmitTextSize, setCyclic, setRangeDate, setCenterLabel, setDividerVisible, setLineColor and setTouchable that
// some callers use). Collects the options of a TimePickerView; build() makes it.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.graphics.Color
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(internal val context: Context?, internal val listener: OnTimeSelectListener) {
    /** Shown fields: year, month, day, hour, minute, second (only the first three exist in this picker). */
    internal var type = booleanArrayOf(true, true, true, false, false, false)
    internal var cancelText = "取消"
    internal var submitText = "确定"
    internal var titleText = ""
    internal var buttonTextSize = 17
    internal var titleSize = 18
    internal var contentTextSize = 18
    internal var submitColor = 0xFF057DFF.toInt()
    internal var cancelColor = 0xFF057DFF.toInt()
    internal var titleBgColor = 0xFFF5F5F5.toInt()
    internal var titleColor = Color.BLACK
    internal var bgColor = Color.WHITE
    internal var outSideCancelable = true
    internal var date: Calendar? = null
    internal var startDate: Calendar? = null
    internal var endDate: Calendar? = null
    internal var labels = arrayOf("年", "月", "日", "时", "分", "秒")
    internal var dialog = false
    internal var dividerVisible = true

    fun setType(type: BooleanArray): TimePickerBuilder = apply { this.type = type }
    fun setCancelText(text: String): TimePickerBuilder = apply { cancelText = text }
    fun setSubmitText(text: String): TimePickerBuilder = apply { submitText = text }
    fun setTitleText(text: String): TimePickerBuilder = apply { titleText = text }

    /** Text size (sp) of the cancel and submit buttons. */
    fun setSubCalSize(size: Int): TimePickerBuilder = apply { buttonTextSize = size }
    fun setSubmitTextSize(size: Int): TimePickerBuilder = setSubCalSize(size)
    fun setTitleSize(size: Int): TimePickerBuilder = apply { titleSize = size }

    /** Text size (sp) of the wheels. */
    fun setContentTextSize(size: Int): TimePickerBuilder = apply { contentTextSize = size }
    fun setSubmitColor(color: Int): TimePickerBuilder = apply { submitColor = color }
    fun setCancelColor(color: Int): TimePickerBuilder = apply { cancelColor = color }
    fun setTitleBgColor(color: Int): TimePickerBuilder = apply { titleBgColor = color }
    fun setTitleColor(color: Int): TimePickerBuilder = apply { titleColor = color }
    fun setBgColor(color: Int): TimePickerBuilder = apply { bgColor = color }

    /** Whether a touch outside the picker closes it. */
    fun setOutSideCancelable(cancelable: Boolean): TimePickerBuilder = apply { outSideCancelable = cancelable }

    /** The date the picker opens on (default: now). */
    fun setDate(date: Calendar?): TimePickerBuilder = apply { this.date = date }
    fun setRangDate(start: Calendar?, end: Calendar?): TimePickerBuilder = apply { startDate = start; endDate = end }
    fun setRangeDate(start: Calendar?, end: Calendar?): TimePickerBuilder = setRangDate(start, end)

    /** Unit labels per field; the year and day wheels append theirs (the month wheel shows month names). */
    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String): TimePickerBuilder =
        apply { labels = arrayOf(year, month, day, hours, mins, seconds) }

    /** true: centred dialog; false: a sheet at the bottom of the screen. */
    fun isDialog(dialog: Boolean): TimePickerBuilder = apply { this.dialog = dialog }
    fun setDividerVisible(visible: Boolean): TimePickerBuilder = apply { dividerVisible = visible }

    // The platform wheels cannot take these: they wrap as the DatePicker decides, show a label on every item,
    // draw their divider in the theme colour, and always respond to touch.
    @Suppress("UNUSED_PARAMETER")
    fun isCyclic(cyclic: Boolean): TimePickerBuilder = this
    @Suppress("UNUSED_PARAMETER")
    fun setCyclic(cyclic: Boolean): TimePickerBuilder = this
    @Suppress("UNUSED_PARAMETER")
    fun isCenterLabel(centerOnly: Boolean): TimePickerBuilder = this
    @Suppress("UNUSED_PARAMETER")
    fun setCenterLabel(centerOnly: Boolean): TimePickerBuilder = this
    @Suppress("UNUSED_PARAMETER")
    fun setLineColor(color: Int): TimePickerBuilder = this
    @Suppress("UNUSED_PARAMETER")
    fun setTouchable(touchable: Boolean): TimePickerBuilder = this

    fun build(): TimePickerView = TimePickerView(this)
}
