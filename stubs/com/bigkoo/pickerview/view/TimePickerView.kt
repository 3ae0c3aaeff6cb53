// Stand-in for Android-PickerView's TimePickerView: only the members this app calls. A dialog over the platform
// DatePicker (spinner mode) with a cancel / title / submit bar; the fields not chosen by setType are hidden, and
// submit reports the picked date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

class TimePickerView internal constructor(private val builder: TimePickerBuilder) {
    private val context = requireNotNull(builder.context) { "TimePickerBuilder was given no Context" }
    private val dialog = Dialog(context)
    private val picker = DatePicker(context, null, 0, android.R.style.Widget_DatePicker)

    init {
        val dm = context.resources.displayMetrics
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, dm).toInt()
        fun text(s: String, color: Int, size: Int) = TextView(context).apply {
            text = s
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
            setPadding(pad, pad, pad, pad)
        }
        val cancel = text(builder.cancelText, builder.cancelColor, builder.buttonTextSize)
        val submit = text(builder.submitText, builder.submitColor, builder.buttonTextSize)
        val title = text(builder.titleText, builder.titleColor, builder.titleSize).apply { gravity = Gravity.CENTER }
        val bar = LinearLayout(context).apply {
            setBackgroundColor(builder.titleBgColor)
            addView(cancel)
            addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(submit)
        }
        val start = builder.startDate
        val end = builder.endDate
        if (start != null) picker.minDate = start.timeInMillis
        if (end != null && (start == null || end.timeInMillis >= start.timeInMillis)) picker.maxDate = end.timeInMillis
        val initial = builder.date ?: Calendar.getInstance()
        picker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH))
        val contentPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize.toFloat(), dm)
        listOf("year", "month", "day").forEachIndexed { i, name ->
            val wheel = picker.findViewById<View>(context.resources.getIdentifier(name, "id", "android")) as? NumberPicker
                ?: return@forEachIndexed
            wheel.visibility = if (builder.type.getOrElse(i) { false }) View.VISIBLE else View.GONE
            wheel.textSize = contentPx
            if (!builder.dividerVisible) wheel.selectionDividerHeight = 0
            val label = builder.labels[i]
            if (label.isNotEmpty() && name != "month") wheel.setFormatter { "$it$label" }
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(builder.bgColor)
            addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(picker, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.CENTER_HORIZONTAL })
        }
        cancel.setOnClickListener { dialog.dismiss() }
        submit.setOnClickListener {
            // Hidden fields keep the value they opened with; the time of day comes from the opening date.
            val picked = (initial.clone() as Calendar).apply { set(picker.year, picker.month, picker.dayOfMonth) }
            // The view argument is always null because this show() takes no view. In
            // Android-PickerView, show(View) passes the given view back through this callback.
            builder.listener.onTimeSelect(picked.time, null)
            dialog.dismiss()
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable)
        // Without isDialog(true) this is still a Dialog, pinned to the bottom at full width.
        // Android-PickerView instead attaches its bottom sheet to the activity's decor view and
        // uses a dialog only when isDialog is true.
        dialog.window?.apply {
            setGravity(if (builder.dialog) Gravity.CENTER else Gravity.BOTTOM)
            setLayout(if (builder.dialog) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun show() = dialog.show()
}
