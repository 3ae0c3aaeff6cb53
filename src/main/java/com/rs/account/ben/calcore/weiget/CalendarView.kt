/*
 * A ViewPager whose MonthAdapter builds a MonthView for each page as the pager asks for it and
 * drops it when the page is removed. The outer class owns the shared state: the selected date and
 * both listeners. Every MonthView reads that state in bind. A page change reports the year and
 * month through pagerListener. A tap on a day cell reports a CalendarDay through chooseListener.
 * After the selection changes, the pages already built show it only after refresh() rebinds them.
 */
package com.rs.account.ben.calcore.weiget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.nlf.calendar.Solar
import lib.calendar.core.base.widget.bean.CalendarDay
import lib.calendar.core.base.widget.listener.OnPagerChangeListener
import lib.calendar.core.base.widget.listener.OnSingleChooseListener
import java.util.Calendar

/**
 * Month calendar: one page per month from 1901.1 to 2099.12 (page position = months since 1901.1),
 * swiped sideways. Each day shows its lunar day (or festival / solar term); one day is selected.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * Holds {year, month, day}, or null when no day is highlighted. bind compares it with
     * contentEquals, so it matches a cell only when it has exactly those three numbers.
     */
    private var selected: IntArray? = null
    private var pagerListener: OnPagerChangeListener? = null
    private var chooseListener: OnSingleChooseListener? = null

    init {
        adapter = MonthAdapter()
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The position maps back to {year, month}, e.g. 1478 gives {2024, 3}.
                pagerListener?.onPagerChanged(position, monthOf(position))
            }
        })
    }

    /** Shows the month given as "year.month". */
    fun setYearMonth(yearMonth: String) {
        // "2024.3" gives [2024, 3]. A part that is not a number throws NumberFormatException, and
        // fewer than two parts throws IndexOutOfBoundsException. The false jumps to the page
        // without scrolling through the months in between.
        val parts = yearMonth.split(".").map { it.trim().toInt() }
        setCurrentItem(positionOf(parts[0], parts[1]), false)
    }

    /** Marks the day given as "year.month.day" as selected; refresh() redraws. */
    fun setSelectedDate(date: String) {
        // Only stores the date; the highlight moves once refresh() or a newly built page calls
        // bind.
        selected = date.split(".").map { it.trim().toInt() }.toIntArray()
    }

    fun refresh() {
        // Only pages the pager has attached as children are rebound; pages built later bind in
        // their own init.
        for (i in 0 until childCount) (getChildAt(i) as? MonthView)?.bind()
    }

    /** The listener also hears at once about the month shown now. */
    fun setOnPagerChangeListener(listener: OnPagerChangeListener?) {
        pagerListener = listener
        // On a fresh view currentItem is 0, so the listener first hears {1901, 1}.
        listener?.onPagerChanged(currentItem, monthOf(currentItem))
    }

    fun setOnSingleChooseListener(listener: OnSingleChooseListener?) {
        chooseListener = listener
    }

    /** Selects the day and shows its month. */
    fun selectDate(year: Int, month: Int, day: Int) {
        selected = intArrayOf(year, month, day)
        // Rebinds the pages that already exist before the jump. If the target page has to be
        // built, it binds in its init with the new selection.
        refresh()
        setCurrentItem(positionOf(year, month), false)
    }

    fun goToToday() {
        val c = Calendar.getInstance()
        // Calendar months start at 0, hence the +1.
        selectDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * E.g. (2024, 3) gives 123*12 + 2 = 1478. Dates outside 1901-2099 clamp to the first or last
     * page.
     */
    private fun positionOf(year: Int, month: Int) = ((year - FIRST_YEAR) * 12 + month - 1).coerceIn(0, PAGES - 1)

    private fun monthOf(position: Int) = intArrayOf(FIRST_YEAR + position / 12, position % 12 + 1)

    private inner class MonthAdapter : PagerAdapter() {
        override fun getCount() = PAGES
        // The page object returned by instantiateItem is the view itself.
        override fun isViewFromObject(view: View, obj: Any) = view === obj
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each time a page is instantiated, a new MonthView is built; destroyItem only removes
            // it, so no view is reused.
            val view = MonthView(container.context, monthOf(position))
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    /** A 6 x 7 grid of day cells, Sunday first. */
    private inner class MonthView(context: Context, private val month: IntArray) : ViewGroup(context) {
        /**
         * 42 cells are 6 rows of 7. The largest leading gap is 6 and the longest month is 31 days,
         * and 6 + 31 = 37 fits.
         */
        private val cells = List(42) { TextView(context).apply { gravity = Gravity.CENTER } }
        private val rowHeight = dp(52)

        init {
            contentDescription = "${month[0]}年${month[1]}月"
            cells.forEach { addView(it) }
            bind()
        }

        fun bind() {
            val first = Solar.fromYmd(month[0], month[1], 1)
            // week is 0 for Sunday to 6 for Saturday, which is the number of blank cells before
            // day 1. E.g. when the 1st is a Friday (5), day 1 lands in cell 5.
            val offset = first.week
            val today = Calendar.getInstance()
            for ((i, cell) in cells.withIndex()) {
                // Cells before the gap give day < 1. Cells past the month's end give a date in the
                // next month, which fails the month check. Both are cleared because the same cells
                // are rebound on every refresh.
                val day = i - offset + 1
                val solar = if (day >= 1) first.next(day - 1) else null
                if (solar == null || solar.month != month[1]) {
                    cell.text = ""
                    cell.background = null
                    cell.setOnClickListener(null)
                    cell.isClickable = false
                    continue
                }
                val date = intArrayOf(month[0], month[1], day)
                val dayText = day.toString()
                // The day number goes on the first line and the lunar text on the second, at 16
                // and 10 scaled pixels (the true makes the sizes dp-based).
                val text = SpannableString(dayText + "\n" + lunarText(solar))
                text.setSpan(AbsoluteSizeSpan(16, true), 0, dayText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text.setSpan(AbsoluteSizeSpan(10, true), dayText.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                cell.text = text
                val isSelected = selected?.contentEquals(date) == true
                val isToday = today.get(Calendar.YEAR) == date[0] && today.get(Calendar.MONTH) + 1 == date[1] &&
                        today.get(Calendar.DAY_OF_MONTH) == date[2]
                cell.setTextColor(
                    when {
                        isSelected -> Color.WHITE
                        isToday -> Color.parseColor("#BE4943")
                        i % 7 == 0 || i % 7 == 6 -> Color.parseColor("#ED5564")
                        else -> Color.parseColor("#333333")
                    }
                )
                cell.background = if (isSelected) GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor("#BE4943"))
                } else null
                // chooseListener is read at tap time, so setting it later also applies to cells
                // already bound.
                cell.setOnClickListener { chooseListener?.onSingleChoose(it, CalendarDay(date)) }
            }
        }

        /** Solar term, then lunar festival, then solar festival, then the lunar day (the month on day 1). */
        private fun lunarText(solar: Solar): String {
            val lunar = solar.lunar
            return when {
                lunar.jieQi.isNotEmpty() -> lunar.jieQi
                lunar.festivals.isNotEmpty() -> lunar.festivals[0]
                solar.festivals.isNotEmpty() -> solar.festivals[0]
                lunar.day == 1 -> lunar.monthInChinese + "月"
                else -> lunar.dayInChinese
            }
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Integer division: a width of 1080 gives 154-pixel cells, and the last 2 pixels stay
            // empty at the right.
            val cellWidth = width / 7
            cells.forEach {
                it.measure(
                    MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY)
                )
            }
            // The height is always six rows, whether the month uses five or six, and
            // heightMeasureSpec is not read.
            setMeasuredDimension(width, rowHeight * 6)
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            val cellWidth = (r - l) / 7
            for ((i, cell) in cells.withIndex()) {
                // Column is i % 7 and row is i / 7, e.g. cell 10 sits in column 3 of row 1.
                val x = i % 7 * cellWidth
                val y = i / 7 * rowHeight
                cell.layout(x, y, x + cellWidth, y + rowHeight)
            }
        }

        private fun dp(v: Int) =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v.toFloat(), resources.displayMetrics).toInt()
    }

    companion object {
        private const val FIRST_YEAR = 1901
        /**
         * 199 years * 12 = 2388 pages; the last, 2387, is 2099.12.
         */
        private const val PAGES = (2099 - FIRST_YEAR + 1) * 12
    }
}
