package com.rs.account.ben.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton

/**
 * A radio group laid out over several rows: its RadioButton children are placed in a grid of
 * [columns] equal columns, and checking one unchecks the one checked before. [mCheckedId] is the
 * id of the checked button (-1 for none); callers may also set it directly after checking a
 * button themselves.
 */
class MultiLineRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    var mCheckedId: Int = -1
    var columns = 5
    private var listener: OnCheckedChangeListener? = null

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(group: MultiLineRadioGroup, checkedId: Int)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    private val childListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (isChecked && button.id != mCheckedId) {
            val previous = mCheckedId
            mCheckedId = button.id
            if (previous != -1) findViewById<RadioButton>(previous)?.isChecked = false
            listener?.onCheckedChanged(this, button.id)
        }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child is RadioButton) child.setOnCheckedChangeListener(childListener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val cell = (width - paddingLeft - paddingRight) / columns
        var height = paddingTop + paddingBottom
        var rowHeight = 0
        var index = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            child.measure(
                MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, child.layoutParams.height)
            )
            rowHeight = maxOf(rowHeight, child.measuredHeight)
            if (++index % columns == 0) {
                height += rowHeight
                rowHeight = 0
            }
        }
        setMeasuredDimension(width, resolveSize(height + rowHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cell = (r - l - paddingLeft - paddingRight) / columns
        var top = paddingTop
        var rowHeight = 0
        var index = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val left = paddingLeft + (index % columns) * cell
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
            if (++index % columns == 0) {
                top += rowHeight
                rowHeight = 0
            }
        }
    }
}
