/*
 * Draws three rows of items around selectedIndex and turns touches into row moves. A drag sets
 * dragOffset, and onDraw slides the rows by that amount. On release the offset, or the tap
 * position, becomes a number of rows, and select() clamps the target and notifies the listener.
 * OFFSET is the number of rows on each side of the middle.
 */
package com.rs.account.ben.ui.translate

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * A vertical picker wheel of three rows; the middle row is the selection. The first and last items only pad the
 * ends (callers put blank entries there), so the selection runs from index 1 to size - 2 and starts at 1.
 * Dragging scrolls by whole rows; tapping the row above or below the middle moves to it. [onWheelViewListener]
 * hears each new selection with its index in the item list.
 */
class WheelView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * A class with an empty default, so callers override only what they need. The index it
     * receives counts the padding item, so the first real item is 1.
     */
    open class OnWheelViewListener {
        open fun onSelected(selectedIndex: Int, item: String?) {}
    }

    var onWheelViewListener: OnWheelViewListener? = null

    private var items: List<T> = emptyList()
    private var selectedIndex = OFFSET
    private var dragStartY = 0f
    private var dragOffset = 0f
    private var dragged = false
    private val density = resources.displayMetrics.density
    private val rowHeight = 40 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 16 * density }
    private var selectedTextColor = Color.BLACK

    fun setSelectedTextColor(color: Int) {
        selectedTextColor = color
        invalidate()
    }

    /**
     * Jumps back to the first real item without calling the listener.
     */
    fun setItems(list: List<T>) {
        items = list
        selectedIndex = OFFSET
        invalidate()
    }

    /**
     * Out-of-range indexes give "", so the rows past either end stay blank.
     */
    private fun textOf(index: Int): String {
        val item = items.getOrNull(index) ?: return ""
        return if (item is TranslationBean) item.content else item.toString()
    }

    /**
     * Lists of two items or fewer (padding only) are ignored. For size 5 the target is clamped to
     * 1..3, so select(0) gives 1, and no callback fires when the target is unchanged.
     */
    private fun select(index: Int) {
        if (items.size <= 2 * OFFSET) return
        val target = index.coerceIn(OFFSET, items.size - 1 - OFFSET)
        if (target == selectedIndex) return
        selectedIndex = target
        invalidate()
        onWheelViewListener?.onSelected(selectedIndex, textOf(selectedIndex))
    }

    /**
     * Asks for three rows (120dp); resolveSize still respects the parent's limit.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((rowHeight * (2 * OFFSET + 1)).toInt(), heightMeasureSpec)
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragStartY = event.y
                dragOffset = 0f
                dragged = false
            }
            MotionEvent.ACTION_MOVE -> {
                dragOffset = event.y - dragStartY
                // A move beyond a quarter row (10dp) counts as a drag rather than a tap.
                if (Math.abs(dragOffset) > rowHeight / 4) dragged = true
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                // At density 1 (row 40px), a drag down of 90px gives 2.25, rounded to 2, so rows
                // is -2 and the selection moves two items earlier. A tap at y=100 in a 120px view
                // gives (100-60)/40 = 1, the next item; a tap at y=70 gives 0 and only redraws.
                val rows = if (dragged) -(dragOffset / rowHeight).roundToInt()
                else ((event.y - height / 2f) / rowHeight).roundToInt()
                dragOffset = 0f
                if (rows != 0) select(selectedIndex + rows) else invalidate()
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> {
                dragOffset = 0f
                invalidate()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        paint.color = Color.parseColor("#E0E0E0")
        canvas.drawLine(0f, centerY - rowHeight / 2, width.toFloat(), centerY - rowHeight / 2, paint)
        canvas.drawLine(0f, centerY + rowHeight / 2, width.toFloat(), centerY + rowHeight / 2, paint)
        // With dragOffset 50: shift is 1 and the remainder is 10, so row 0 shows item
        // selectedIndex-1, 10px below centre. Rows -2..2 are drawn so that partial rows fill the
        // edges during a drag.
        val shift = (dragOffset / rowHeight).toInt()
        for (row in -OFFSET - 1..OFFSET + 1) {
            val index = selectedIndex - shift + row
            val y = centerY + row * rowHeight + dragOffset % rowHeight
            paint.color = if (row == 0 && dragOffset == 0f) selectedTextColor else Color.parseColor("#999999")
            // Subtracting half of (descent + ascent) centres the glyphs vertically on y.
            canvas.drawText(textOf(index), width / 2f, y - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }

    private companion object {
        const val OFFSET = 1
    }
}
