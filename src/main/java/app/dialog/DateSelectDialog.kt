/*
 * Shows a DatePicker preset from the date string dateType and reports the picked day, as
 * yyyy-MM-dd text, through a DateCallback. initView parses dateType into the picker and attaches a
 * listener that rebuilds selectedDate on every change. It also wires the commit and cancel views
 * to the callback. setCallback must run before either view is clicked.
 */
package app.dialog

import android.content.Context
import android.text.TextUtils
import android.widget.DatePicker
import android.widget.TextView
import com.rs.account.ben.R
import com.rs.account.ben.util.RxUtils

class DateSelectDialog(context: Context, private val dateType: String) : BaseDialog(context){
    var selectedDate = ""

    override val gravity: Nothing?
        get() = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_date_select
    }

    override fun initView() {
        setCanceledOnTouchOutside(true)
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_commit), object : RxUtils.OnEvent {
            override fun onEventClick() {
                listener!!.onYes(selectedDate)
            }
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_cancel), object : RxUtils.OnEvent {
            override fun onEventClick() {
                listener!!.onNo()
            }
        })

        // dateType needs at least ten characters, with the year at 0–3, the month at 5–6 and the
        // day at 8–9; shorter text throws StringIndexOutOfBoundsException.
        val year = dateType.substring(0, 4)
        val month = dateType.substring(5, 7)
        val day = dateType.substring(8, 10)
        // DatePicker months are zero-based, so a month text of "03" is passed as 2.
        findViewById<android.widget.DatePicker>(R.id.dp_date).updateDate(
            Integer.parseInt(year),
            Integer.parseInt(month) - 1,
            Integer.parseInt(day)
        )

        // init attaches the change listener on every API level (setOnDateChangedListener needs API
        // 26); until the user scrolls, selectedDate keeps the fallback value set below.
        findViewById<android.widget.DatePicker>(R.id.dp_date).run {
            init(this.year, this.month, dayOfMonth) { _, year, month, day ->
                //月份从0开始，取值范围为0 ~ 11，这里进行+1转换
                var monthText = (month + 1).toString()
                // Pads single digits, so month index 2 becomes "3" and then "03".
                if (monthText.length < 2) {
                    monthText = "0$monthText"
                }
                var dayText = day.toString()
                if (dayText.length < 2) {
                    dayText = "0$day"
                }
                selectedDate = "$year-$monthText-$dayText"
            }
        }

        //如果未滚动日期，则默认选择打开时显示的日期
        if (TextUtils.isEmpty(selectedDate)) {
            // Copies dateType's own separators at positions 4 and 7, whereas the listener always
            // writes dashes.
            selectedDate = dateType.substring(0, 10)
        }
    }

    override fun getDimAmount(): Float = 1.0f

    override fun getAnimStyle(): Nothing? {
        return null
    }

    interface DateCallback {
        fun onYes(selectedDate: String)
        fun onNo()
    }

    /**
     * Null until setCallback runs; both click handlers read it with !!, so a click before then
     * throws NullPointerException.
     */
    private var listener: DateCallback? = null

    fun setCallback(listener: DateCallback?) {
        this.listener = listener
    }
}
