/*
 * Exercises the reminder-time screen and its background service: adding times through the
 * time-picker dialog, swiping a row to delete it, the notification the service posts, and how the
 * screen behaves when the service is already running. The times are stored in SharedPreUtils under
 * "timeList". The screen writes that list, the service reads it, and the @Before step clears it so
 * each test starts with none. Dialogs and started services or activities are read back through
 * Robolectric shadows.
 */
package com.rs.account.ben.ui.home

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import app.dialog.TimePickerDialog
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRClockBean
import com.rs.account.ben.service.RRTimeService
import com.rs.account.ben.ui.MainActivity
import com.rs.account.ben.ui.home.BudgetAreaTests.layout
import com.rs.account.ben.ui.home.BudgetAreaTests.waitFor
import com.rs.account.ben.util.DateUtil
import com.rs.account.ben.util.SharedPreUtils
import com.yanzhenjie.recyclerview.SwipeMenuLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RRClockActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @org.junit.Before
    fun noTimesYet() = SharedPreUtils.getInstance().clearAllData()

    /**
     * Reduces the stored list to its HH:mm strings in stored order, for example ["08:30",
     * "21:05"].
     */
    private fun storedTimes() = SharedPreUtils.getInstance().getDataTimeList("timeList").map { it.time }

    /** Taps 添加, sets the picker to [hour]:[minute] and confirms. */
    private fun addTime(a: RRClockActivity, hour: Int, minute: Int) {
        // Advances the main looper's clock two seconds before each tap, so consecutive calls are
        // separated in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // taps a moment apart
        a.findViewById<View>(R.id.tv_add).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        // The picker is set through its hour and minute properties; the tv_commit tap then stores
        // the chosen time.
        dialog.findViewById<TimePicker>(R.id.dp_date).apply { this.hour = hour; this.minute = minute }
        dialog.findViewById<View>(R.id.tv_commit).performClick()
    }

    @Test
    fun addRemindersAndSwipeOneAway() {
        val a = Robolectric.buildActivity(RRClockActivity::class.java).setup().get()
        // With no times stored, the empty-state image shows; once a time exists it is hidden.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.iv_center).visibility)

        addTime(a, 8, 30)
        addTime(a, 21, 5)
        assertEquals(listOf("08:30", "21:05"), storedTimes())
        // The first added time starts RRTimeService, since this test registers no running service.
        assertEquals(RRTimeService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(View.GONE, a.findViewById<View>(R.id.iv_center).visibility)

        // Swipe the first row open and tap 删除.
        layout(a.window.decorView)
        val rv = a.findViewById<RecyclerView>(R.id.rv_month_bill)
        // Position 0 is the header row, so the first time sits at position 1 as a SwipeMenuLayout.
        val row = rv.findViewHolderForAdapterPosition(1)!!.itemView as SwipeMenuLayout
        assertEquals("08:30", row.findViewById<TextView>(R.id.ganTv1).text.toString())
        row.smoothOpenRightMenu()
        // The delete button is the first child of the swipe menu's right-side container, reached
        // after the menu is opened.
        val delete = row.findViewById<ViewGroup>(com.yanzhenjie.recyclerview.x.R.id.swipe_right).getChildAt(0)
        delete.performClick()
        // Deleting removes the time from storage and from the adapter's data alike.
        assertEquals(listOf("21:05"), storedTimes())
        assertEquals(listOf("21:05"), a.jDClockAapter!!.data.map { it.time })

        // The header explains how to let reminders through.
        layout(a.window.decorView)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(RRHowSetActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun theServicePostsTheReminderWhoseTapOpensTheApp() {
        val now = System.currentTimeMillis()
        // One reminder at the current minute and one a minute later, both as HH:mm, so a time is
        // due as soon as the service starts.
        val times = listOf(Date(now), Date(now + 60_000)).map { RRClockBean(DateUtil.toLocaleString(it, "HH:mm")) }
        SharedPreUtils.getInstance().setDataTimeList("timeList", ArrayList(times))
        val service = Robolectric.buildService(RRTimeService::class.java).create()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        try {
            waitFor("reminder") { shadowOf(nm).allNotifications.isNotEmpty() }
        } finally {
            // Destroying the service in finally stops it even if waitFor fails.
            service.destroy()
        }
        val n = shadowOf(nm).allNotifications[0]
        assertEquals("记账时间到啦，赶快记一笔吧", shadowOf(n).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        assertTrue(n.contentIntent.isImmutable)
    }

    @Test
    fun aRunningServiceTakesEditedTimesAndDuplicatesAreRefused() {
        val service = Robolectric.buildService(RRTimeService::class.java).create()
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Listing RRTimeService as running makes the screen hand new times to the live service's
        // dateList instead of starting another, as the null nextStartedService confirms.
        shadowOf(am).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            this.service = ComponentName(app, RRTimeService::class.java)
        }))
        try {
            val a = Robolectric.buildActivity(RRClockActivity::class.java).setup().get()
            addTime(a, 7, 45)
            assertNull(shadowOf(app).nextStartedService)
            assertEquals(listOf("07:45"), service.get().dateList!!.map { it.time })

            addTime(a, 7, 45)
            // Adding 07:45 a second time is refused with this toast, and storage keeps one entry.
            assertEquals("已添加该时间的提醒", ShadowToast.getTextOfLatestToast())
            assertEquals(listOf("07:45"), storedTimes())
        } finally {
            service.destroy()
        }
    }
}
