/*
 * Drives the calendar tab, the almanac screen, the hour detail list, the yi/ji word search and its
 * day list under Robolectric. Most expected values are computed from the Solar and Lunar classes
 * of the lunar library rather than written as literals, so the tests hold on any run date, even
 * though the months visited follow today's date. A single backend stub serves the whole class.
 * Helpers open screens, find a day cell by its page's content description, turn the
 * CalendarDialog's wheels by calling their listener, and count matching days for the day-list
 * checks.
 */
package com.rs.account.ben.ui.calendar

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bill.adapter.CalendarDateAdapter
import app.dialog.CalendarDialog
import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import com.nlf.calendar.util.LunarUtil
import com.rs.account.ben.R
import com.rs.account.ben.backend.BackendStub
import com.rs.account.ben.calcore.weiget.CalendarView
import com.rs.account.ben.calcore.weiget.WeekView
import androidx.appcompat.app.AppCompatActivity
import com.rs.account.ben.ui.wb.RROtherH5Activity
import com.rs.account.ben.view.FlowLayout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CalendarTest {

    companion object {
        /**
         * One stub for every test of the class, started before the first test and stopped after
         * the last; it stays null until startBackend runs, hence the safe call when stopping.
         */
        private var backend: BackendStub? = null

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendStub.start().pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend?.stop()
        }
    }

    /**
     * The default 300 ms is longer than the tab's 200 ms deferred setup; callers also pass 1100 ms
     * between repeated taps on the same control.
     */
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Lunar month name, then 月, then lunar day name: the text the header's lunar line must show.
     */
    private fun lunarDay(solar: Solar) = solar.lunar.monthInChinese + "月" + solar.lunar.dayInChinese

    /**
     * Direct children in layout order; for a RecyclerView these are only the rows that are
     * currently attached.
     */
    private fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The calendar tab, after its deferred setup. A plain activity hosts the fragment the way MainActivity
     * adds it as its fifth tab.
     */
    private fun openCalendarTab(): View {
        // A bare AppCompatActivity is enough as host; the fragment goes into the content frame.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = RRCalendarFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        // Runs the commit and the deferred setup, so the returned view is already filled in.
        idle()
        return fragment.requireView()
    }

    /** The cell of [day] on the page of [year]年[month]月. */
    private fun dayCell(calendar: CalendarView, year: Int, month: Int, day: Int): View {
        // Lets a page change settle, so the wanted page exists among the pager's children.
        idle()
        // Pages are matched by the content description year年month月 built from the arguments.
        val page = calendar.children().first { it.contentDescription == "${year}年${month}月" } as ViewGroup
        // Cell texts begin with the day number and a newline, so day 1 matches neither 10 nor 11.
        return page.children().first { (it as TextView).text.startsWith("$day\n") }
    }

    /** Turns wheel [column] (0 year, 1 month, 2 day) of the open CalendarDialog to [value], as a finger would. */
    private fun turnWheel(dialog: CalendarDialog, column: Int, value: Int) {
        val picker = (dialog.findViewById<ViewGroup>(R.id.calendar)).getChildAt(column) as NumberPicker
        val old = picker.value
        // Setting the value does not call the change listener, so it is taken from the shadow and
        // called with the old and new values, as a scroll would.
        picker.value = value
        shadowOf(picker).onValueChangeListener.onValueChange(picker, old, value)
    }

    private fun header(view: View) = Triple(view.text(R.id.tv_title), view.text(R.id.tv_lunarDay), view.text(R.id.tv_attributes))

    /**
     * Solar month title, lunar month and day, then the ganzhi year and day with the zodiac animal;
     * the header must equal all three.
     */
    private fun expectedHeader(s: Solar) = Triple(
        "${s.year}年${s.month}月", lunarDay(s),
        "${s.lunar.yearInGanZhi}年 ${s.lunar.dayInGanZhi}日[属${s.lunar.yearShengXiao}]"
    )

    private fun solarOf(date: Date): Solar {
        val c = Calendar.getInstance().apply { time = date }
        // Calendar months count from 0, hence +1: MONTH 2 becomes month 3; Date() and Calendar
        // both use the default time zone.
        return Solar.fromYmd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    private fun today() = solarOf(Date())

    @Test
    fun calendarTabShowsTodayPagesMonthsAndSelectsDays() {
        val view = openCalendarTab()
        val today = today()
        // Opening the tab selects today.
        assertEquals(expectedHeader(today), header(view))
        // The screen's week number must equal java.util.Calendar's WEEK_OF_YEAR under the default
        // locale.
        val week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
        assertEquals("第${week}周 星期${today.weekInChinese} 宜忌", view.text(R.id.tv_week))
        // The back-to-today button stays hidden while today is selected.
        assertEquals(View.GONE, view.findViewById<View>(R.id.iv_today).visibility)

        // swipe back a month: its last day is selected
        val calendar = view.findViewById<CalendarView>(R.id.calendarView)
        // smoothScroll false switches the page at once, so the header is checked without idling.
        calendar.setCurrentItem(calendar.currentItem - 1, false)
        // Day 1 of this month minus one day is the last day of the previous month, the 28th to
        // 31st, possibly in the previous year.
        val lastOfPrev = Solar.fromYmd(today.year, today.month, 1).next(-1)
        assertEquals(expectedHeader(lastOfPrev), header(view))
        // Once another page is selected, the back-to-today button appears.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_today).visibility)

        // tap the 10th of that month
        dayCell(calendar, lastOfPrev.year, lastOfPrev.month, 10).performClick()
        assertEquals(expectedHeader(Solar.fromYmd(lastOfPrev.year, lastOfPrev.month, 10)), header(view))

        // swipe forward twice: the 1st of the next month, then today's month shows today
        calendar.setCurrentItem(calendar.currentItem + 1, false)
        // Returning to today's month selects today, not that month's 1st.
        assertEquals(expectedHeader(today), header(view))
        calendar.setCurrentItem(calendar.currentItem + 1, false)
        // A month after today's selects its 1st.
        assertEquals(expectedHeader(Solar.fromYmd(today.year, today.month, 1).nextMonth(1)), header(view))

        view.findViewById<View>(R.id.iv_today).performClick()
        // From a later month, the button goes back to today.
        assertEquals(expectedHeader(today), header(view))
    }

    @Test
    @Config(fontScale = 1.3f)
    fun calendarTabLeftAtOnceWithWeekNamesInTheFontSize() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = RRCalendarFragment()
        // commitNow builds the view at once without idling, so the 200 ms deferred setup is still
        // pending while the view is searched and the activity is torn down.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Flattens the whole tree, root first, so the single WeekView is found at any depth.
        fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.children()?.flatMap { it.all() } ?: emptyList())
        val week = fragment.requireView().all().filterIsInstance<WeekView>().single()
        // 12sp in pixels with the 1.3 font scale from @Config; toInt truncates, so the paint size
        // must be that whole number of pixels.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, fragment.resources.displayMetrics).toInt()
        assertEquals(size.toFloat(), week.paint.textSize)

        // the screen is left before its deferred setup (200 ms) has run
        controller.pause().stop().destroy()
        // The deferred setup comes due only after destroy, and the test passes as long as running
        // it then does not throw.
        idle()
    }

    @Test
    fun calendarDialogPicksSolarAndLunarDates() {
        val view = openCalendarTab()
        val today = today()
        view.findViewById<View>(R.id.tv_title).performClick()
        var dialog = ShadowDialog.getLatestDialog() as CalendarDialog
        val dateText = dialog.findViewById<TextView>(R.id.dateText)
        val week = "[${Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)}周]星期${today.weekInChinese}"
        // Tapping the title opens the dialog set to today, in solar form, with the week number and
        // weekday.
        assertEquals("${today.year}年${today.month}月${today.day}日 $week", dateText.text.toString())

        // lunar mode: the header shows the lunar date; pick the 1st of this lunar month
        dialog.findViewById<View>(R.id.lunar).performClick()
        // Lunar mode keeps the solar year but shows the lunar month and day.
        assertEquals("${today.year}年${lunarDay(today)} $week", dateText.text.toString())
        turnWheel(dialog, 2, 1)
        // Day 1 of the current lunar month, converted back to solar; it can fall in the previous
        // solar month or year.
        val lunarFirst = Lunar.fromYmd(today.lunar.year, today.lunar.month, 1).solar
        assertTrue(dateText.text.startsWith("${lunarFirst.year}年${lunarDay(lunarFirst)} "))
        dialog.findViewById<View>(R.id.cancel).performClick()
        idle()
        // After the dialog's cancel view is tapped and the looper idles, the tab header must show
        // the lunar pick.
        assertEquals(expectedHeader(lunarFirst), header(view))

        // solar mode: pick the same month's 20th; the month page follows the pick
        view.findViewById<View>(R.id.tv_title).performClick()
        dialog = ShadowDialog.getLatestDialog() as CalendarDialog
        // The dialog reopens in solar mode at the previous pick, so only the day changes, to 20 of
        // that solar month.
        turnWheel(dialog, 2, 20)
        dialog.findViewById<View>(R.id.cancel).performClick()
        idle()
        val picked = Solar.fromYmd(lunarFirst.year, lunarFirst.month, 20)
        assertEquals(expectedHeader(picked), header(view))

        // after the jump, a swipe forward selects the 1st of the month after the picked one (today in today's month)
        val calendar = view.findViewById<CalendarView>(R.id.calendarView)
        calendar.setCurrentItem(calendar.currentItem + 1, false)
        val next = Solar.fromYmd(picked.year, picked.month, 1).nextMonth(1)
        // When the month after the pick is today's month, that page selects today rather than its
        // 1st, as in the first test.
        assertEquals(expectedHeader(if (next.month == today.month && next.year == today.year) today else next), header(view))
    }

    /**
     * The day goes in as an int array [year, month, day] under the extra "time"; the idle lets the
     * screen fill in.
     */
    private fun openAlmanac(y: Int, m: Int, d: Int) = Robolectric.buildActivity(
        RRAlmanacActivity::class.java,
        Intent().putExtras(Bundle().apply { putIntArray("time", intArrayOf(y, m, d)) })
    ).setup().get().also { idle() }

    /**
     * Every child of the FlowLayout must be a TextView, or the cast throws; its texts, in order,
     * are compared with the library's lists.
     */
    private fun flowTexts(root: View, id: Int) =
        root.findViewById<FlowLayout>(id).children().map { (it as TextView).text.toString() }

    @Test
    fun almanacShowsTheDayAndSteps() {
        val activity = openAlmanac(2023, 4, 15)
        val root = activity.window.decorView
        val lunar = Solar.fromYmd(2023, 4, 15).lunar
        assertEquals("2023年4月15日", root.text(R.id.tv_title))
        // The lunar line and the era-year text are written as literals for this one day; the other
        // fields come from the library.
        assertEquals("闰二月廿五", root.text(R.id.tv_lunarDay))
        assertEquals(
            "${lunar.yearInGanZhi}年 ${lunar.monthInGanZhi}月 ${lunar.dayInGanZhi}日【属兔】周六 第15周",
            root.text(R.id.tv_ganzhi_sx_week)
        )
        assertEquals("黄帝纪元四千七百二十年", root.text(R.id.tv_hd_year))
        assertEquals(lunar.dayYi, flowTexts(root, R.id.fl_yi_text))
        assertEquals(lunar.dayJi, flowTexts(root, R.id.fl_ji_text))
        assertEquals(lunar.dayJiShen, flowTexts(root, R.id.fl_jishenyiqu))
        assertEquals(lunar.dayXiongSha, flowTexts(root, R.id.fl_xiongshenyiji))
        assertEquals(lunar.dayNaYin, root.text(R.id.tv_wuxing))
        assertEquals("冲${lunar.dayChongShengXiao} 煞${lunar.daySha}", root.text(R.id.tv_chongsha))
        assertEquals(lunar.dayTianShen, root.text(R.id.tv_zhishen))
        assertEquals(lunar.xiu + lunar.zheng + lunar.animal, root.text(R.id.tv_xingxiu))
        assertEquals(lunar.pengZuGan + lunar.pengZuZhi, root.text(R.id.tv_pengzu))
        assertEquals(lunar.dayPositionTai, root.text(R.id.tv_jinritaishen))
        assertEquals(lunar.zhiXing + "日", root.text(R.id.tv_jianchu))

        // the twelve periods, the current one in red
        val hours = root.findViewById<RecyclerView>(R.id.rcv_time_yj)
        // Twelve two-hour periods: row position p is built at hour p*2, so position 0 is midnight
        // and position 6 is noon.
        assertEquals(12, hours.adapter!!.itemCount)
        // The current period's branch is taken from the real clock as HH:mm, and only that row's
        // hour is red, so the check holds at any time of day.
        val nowZhi = LunarUtil.convertTime(String.format("%tH:%<tM", Date()))
        // Only attached rows are checked.
        for (row in hours.children()) {
            val zhi = row.text(R.id.tv_hour)
            val time = Solar.fromYmdHms(2023, 4, 15, hours.getChildAdapterPosition(row) * 2, 0, 0).lunar
            assertEquals(time.timeGan to time.timeZhi, row.text(R.id.tv_gan) to zhi)
            assertEquals(time.timeTianShenLuck, row.text(R.id.tv_name))
            val red = row.findViewById<TextView>(R.id.tv_hour).currentTextColor == Color.parseColor("#be4943")
            assertEquals(zhi == nowZhi, red)
        }

        root.findViewById<View>(R.id.iv_right).performClick()
        // iv_right moves one day forward, updating the title, the lunar day and the word lists.
        assertEquals("2023年4月16日" to lunarDay(Solar.fromYmd(2023, 4, 16)), root.text(R.id.tv_title) to root.text(R.id.tv_lunarDay))
        assertEquals(Solar.fromYmd(2023, 4, 16).lunar.dayYi, flowTexts(root, R.id.fl_yi_text))
        idle(1100)
        root.findViewById<View>(R.id.iv_left).performClick()
        idle(1100)
        root.findViewById<View>(R.id.iv_left).performClick()
        // Two left taps, each after 1100 ms of looper time, end one day before the starting day.
        assertEquals("2023年4月14日", root.text(R.id.tv_title))

        root.findViewById<View>(R.id.tv_title).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CalendarDialog
        // Only the month wheel moves, to 6; the year and day stay, so the 14th stays the 14th.
        turnWheel(dialog, 1, 6)
        dialog.findViewById<View>(R.id.cancel).performClick()
        idle()
        assertEquals("2023年6月14日" to lunarDay(Solar.fromYmd(2023, 6, 14)), root.text(R.id.tv_title) to root.text(R.id.tv_lunarDay))
    }

    @Test
    fun almanacWordsStayInsideThePadding() {
        val flow = openAlmanac(2023, 4, 15).findViewById<FlowLayout>(R.id.fl_yi_text)
        val wrap = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // A first pass at an exact 2000 px gives each word its natural width.
        flow.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), wrap)
        val words = flow.children()
        // side paddings as wide as the widest word, and room for just the first word between them
        val pad = words.maxOf { it.measuredWidth } + flow.horizontalSpacing
        // E.g. word widths 60 and 80 with spacing 10 give pad 90 and width 60 + 180 = 240, so the
        // inner width fits only the first word and every later word needs its own row.
        val width = words[0].measuredWidth + 2 * pad
        flow.setPadding(pad, 20, pad, 20)
        flow.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), wrap)
        flow.layout(0, 0, width, flow.measuredHeight)
        // The first word sits at the top padding.
        assertEquals(20, words[0].top)
        // No word may cross a side padding, and the last row must end above the bottom padding.
        assertTrue(words.all { it.left >= pad && it.right <= width - pad })
        assertTrue(words.last().bottom <= flow.measuredHeight - 20)
    }

    @Test
    fun hourDetailListsTheTwelvePeriods() {
        val almanac = openAlmanac(2023, 4, 15)
        almanac.findViewById<View>(R.id.ll_hour_yj).performClick()
        // The hour block starts the detail activity; its intent is taken from the shadow and built
        // by hand.
        val started = shadowOf(almanac).nextStartedActivity
        val detail = Robolectric.buildActivity(RRHourYJDetailActivity::class.java, started).setup().get()
        val list = detail.findViewById<RecyclerView>(R.id.rcv_hour)
        assertEquals(12, list.adapter!!.itemCount)
        val nowIndex = LunarUtil.getTimeZhiIndex(String.format("%tH:%<tM", Date()))
        // Scrolling to the current period makes its row attached, so its highlight is among the
        // checked rows.
        list.scrollToPosition(nowIndex)
        idle()
        for (row in list.children()) {
            val i = list.getChildAdapterPosition(row)
            val time = Solar.fromYmdHms(2023, 4, 15, i * 2, 0, 0).lunar
            assertEquals("${time.timeGan}${time.timeZhi}时", row.text(R.id.ganTv1))
            assertEquals(time.timeYi, flowTexts(row, R.id.flTuiJian1))
            assertEquals(time.timeJi, flowTexts(row, R.id.flJiShi1))
            // The background must be a ColorDrawable or the cast fails; only the current period's
            // row is tinted, every other row is white.
            val background = (row.findViewById<View>(R.id.shiCenLl).background as ColorDrawable).color
            assertEquals(if (i == nowIndex) Color.parseColor("#FFF5F4") else Color.WHITE, background)
        }
    }

    /** Days from [start] through [end] whose yi (or ji) list has [word], optionally weekends only. */
    private fun days(start: Solar, end: Solar, word: String, yi: Boolean, weekends: Boolean = false): Int {
        var n = 0
        var d = start
        // Both ends are included; Solar.week gives 0 for Sunday and 6 for Saturday, so weekends
        // keeps only those.
        while (!d.isAfter(end)) {
            if ((!weekends || d.week == 0 || d.week == 6) && word in (if (yi) d.lunar.dayYi else d.lunar.dayJi)) n++
            d = d.next(1)
        }
        return n
    }

    @Test
    fun yiJiSearchListsTheDaysWithTheWord() {
        val search = Robolectric.buildActivity(RRYJSearchActivity::class.java).setup().get()
        idle()
        // ll_title_ji switches the grid to ji words.
        search.findViewById<View>(R.id.ll_title_ji).performClick()
        val grid = search.findViewById<RecyclerView>(R.id.rv_yj)
        // Rows without tv_group give null and are skipped.
        grid.children().first { it.findViewById<TextView?>(R.id.tv_group)?.text == "开市" }.performClick()
        val started = shadowOf(search).nextStartedActivity
        // Type 2 goes with ji here, and type 1 with yi in the range test.
        assertEquals(2, started.getIntExtra("type", 0))
        assertEquals("开市", started.getStringExtra("content"))

        val detail = Robolectric.buildActivity(RRYJDetailActivity::class.java, started).setup().get()
        val root = detail.window.decorView
        val adapter = root.findViewById<RecyclerView>(R.id.rl_day).adapter as CalendarDateAdapter
        val today = today()
        // The default range runs from today through 90 days on, both ends included: 91 days.
        val all = days(today, today.next(90), "开市", yi = false)
        assertEquals("忌开市", root.text(R.id.tv_yj_title))
        assertEquals(all, adapter.data.size)
        assertEquals("近期忌开市的日子共有 $all 天", adapter.headerLayout!!.text(R.id.tv_title))

        root.findViewById<Switch>(R.id.s_v).performClick()
        // The switch keeps only Saturdays and Sundays of the same range.
        assertEquals(days(today, today.next(90), "开市", yi = false, weekends = true), adapter.data.size)
    }

    @Test
    fun yiJiRangeRefusesBadEndDatesAndStopsAtTheEnd() {
        val intent = Intent().putExtra("type", 1).putExtra("content", "嫁娶")
        val root = Robolectric.buildActivity(RRYJDetailActivity::class.java, intent).setup().get().window.decorView
        val adapter = root.findViewById<RecyclerView>(R.id.rl_day).adapter as CalendarDateAdapter
        val today = today()
        val endText = root.text(R.id.tv_end_time)

        // more than 90 days after the start: refused
        root.findViewById<View>(R.id.ll_end_time).performClick()
        var dialog = ShadowDialog.getLatestDialog() as CalendarDialog
        // Any date in the year after today+90's year lies past the 90-day limit, whatever the
        // month and day wheels hold.
        turnWheel(dialog, 0, today.next(90).year + 1)
        dialog.findViewById<View>(R.id.cancel).performClick()
        idle()
        assertEquals("抱歉，只能查询90天之内的信息，请重新选择", ShadowToast.getTextOfLatestToast())
        // A refused end date leaves the end text unchanged.
        assertEquals(endText, root.text(R.id.tv_end_time))

        // before the start: refused
        idle(1100)
        root.findViewById<View>(R.id.ll_end_time).performClick()
        dialog = ShadowDialog.getLatestDialog() as CalendarDialog
        // Any date in last year is before the start, today.
        turnWheel(dialog, 0, today.year - 1)
        dialog.findViewById<View>(R.id.cancel).performClick()
        idle()
        assertEquals("结束时间不能在开始时间之前，请重新选择", ShadowToast.getTextOfLatestToast())
        assertEquals(endText, root.text(R.id.tv_end_time))

        // an end 30 days on is taken, and the list holds the days up to it, not the day after
        idle(1100)
        // All three wheels are set, since today+30 can cross into another month or year.
        val end = today.next(30)
        root.findViewById<View>(R.id.ll_end_time).performClick()
        dialog = ShadowDialog.getLatestDialog() as CalendarDialog
        turnWheel(dialog, 0, end.year)
        turnWheel(dialog, 1, end.month)
        turnWheel(dialog, 2, end.day)
        dialog.findViewById<View>(R.id.cancel).performClick()
        idle()
        assertTrue(root.text(R.id.tv_end_time).startsWith("${end.year}.${end.month}.${end.day} 周${end.weekInChinese}"))
        // The list holds the yi days for the word from today through the end, inclusive, and none
        // after it.
        assertEquals(days(today, end, "嫁娶", yi = true), adapter.data.size)
        assertTrue(adapter.data.map { solarOf(it) }.all { !it.isAfter(end) })
    }

    @Test
    fun partnerTilesOpenTheirPages() {
        val view = openCalendarTab()
        view.findViewById<View>(R.id.ll_sm).performClick()
        // The fragment's context is the host activity, whose shadow records the start.
        val main = view.context as android.app.Activity
        var started = shadowOf(main).nextStartedActivity
        assertEquals(RROtherH5Activity::class.java.name, started.component!!.className)
        // The tile passes its page address and title as the extras "url" and "title".
        assertEquals("https://h5.partner.example/yishengbazixiangpi/index?channel=CHANNEL_ID", started.getStringExtra("url"))
        assertEquals("八字算命", started.getStringExtra("title"))

        val almanac = openAlmanac(2023, 4, 15)
        almanac.findViewById<View>(R.id.ll_cy).performClick()
        started = shadowOf(almanac).nextStartedActivity
        assertEquals(RROtherH5Activity::class.java.name, started.component!!.className)
        // The almanac's ll_cy tile opens the same web page activity with its own address.
        assertEquals("https://partner-one.example/yishengcaiyun/index?channel=YOUR_CHANNEL_ID", started.getStringExtra("url"))
    }
}
