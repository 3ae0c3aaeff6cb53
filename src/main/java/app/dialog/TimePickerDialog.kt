/*
 * Dialog with a 24-hour time picker that keeps the chosen time as text and hands it to a listener
 * on commit, or reports a cancel. The time field starts from the current clock time and is
 * rewritten on each picker change. Neither button dismisses the dialog here.
 */
package app.dialog

import android.content.Context
import android.widget.TextView
import android.widget.TimePicker
import com.rs.account.ben.R
import com.rs.account.ben.util.DateUtil
import com.rs.account.ben.util.RxUtils
import java.util.Date

class TimePickerDialog(context: Context) : BaseDialog(context) {

    override fun getWidth(): Float {
        return 1.0f
    }

    override fun getEmptyResult(): Void? {
        return null
    }

    override fun getEmptyValue(): Void? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_time_picker
    }

    private var listener: ConfirmListener? = null
    fun setListener(listener: ConfirmListener?) { this.listener = listener }
    var time: String = ""
    override fun initViews() {
        findViewById<TimePicker>(R.id.dp_date).setIs24HourView(true)

        // Touching outside is one way to close this dialog.
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.tv_commit).let {
            // setListener must be given a non-null listener before either button is tapped.
            RxUtils.doubleClick(it, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    listener!!.onYes(time)
                }

            })
        }

        findViewById<TextView>(R.id.tv_cancel).let {
            RxUtils.doubleClick(it, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    listener!!.onNo()
                }
            })
        }
        // keep the picked time in "HH:mm" form
        findViewById<TimePicker>(R.id.dp_date).setOnTimeChangedListener { _, hour, minute ->
            time = when {
                // For hour and minute, 9 and 5 give "09:05", 9 and 30 give "09:30", and 14 and 5
                // give "14:05".
                minute.toString().length < 2 -> {
                    "${hour.toString().padStart(2, '0')}:0$minute"
                }
                hour.toString().length < 2 -> {
                    "0$hour:$minute"
                }
                else -> {
                    "${hour.toString()}:${minute.toString()}"
                }
            }
        }

        // Set last, so onYes receives the current time when the picker is never moved.
        time = DateUtil.toLocaleString(Date(), "HH:mm")
    }


    interface ConfirmListener {
        fun onNo()
        fun onYes(value: String)
    }
}
