/*
 * Checks the bill export screen under Robolectric: a user signs in through SettingsKit, bills are
 * saved through the API, a start date is picked in the screen's date dialog, and confirm is
 * tapped. A valid range ends in a chooser intent whose wrapped send intent streams a CSV file, and
 * the file's name and lines are compared. A backward, too long or empty range must end in a toast
 * and no started activity. SettingsKit starts and stops the backend around the class and marks the
 * device online before each test.
 */
package com.rs.account.ben.ui.home.out

import android.content.Intent
import android.net.Uri
import android.widget.DatePicker
import android.widget.TextView
import app.dialog.DateSelectDialog
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.RRSingleBillBean
import com.rs.account.ben.ui.home.setting.SettingsKit
import com.rs.account.ben.ui.home.setting.SettingsKit.tap
import com.rs.account.ben.ui.home.setting.SettingsKit.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.math.BigDecimal
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class RROutToActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = SettingsKit.start()
        @AfterClass @JvmStatic fun down() = SettingsKit.stop()
    }

    @Before fun online() = SettingsKit.online()

    /**
     * Saves on the IO dispatcher and waits for the result, which isn't checked.
     */
    private fun bill(date: LocalDate, type: Int, amount: String, name: String, remarks: String) = runBlocking(Dispatchers.IO) {
        RRRetrofitClient(1).service.saveSingleBill(RRSingleBillBean().apply {
            billDate = date.toString(); billType = type; billAmount = BigDecimal(amount); billName = name; this.remarks = remarks
        })
    }

    private fun screen(phone: String): Pair<RROutToActivity, LocalDate> {
        SettingsKit.login(phone)
        val act = Robolectric.buildActivity(RROutToActivity::class.java).setup().get()
        // Today is read from the end-date field as an ISO date, so the dates follow the screen's
        // own clock.
        return act to LocalDate.parse(act.findViewById<TextView>(R.id.tv_end_time).text)
    }

    /** Picks [date] in the date dialog of [row]. */
    private fun pick(act: RROutToActivity, row: Int, date: LocalDate) {
        tap(act.findViewById(row))
        val dialog = ShadowDialog.getLatestDialog() as DateSelectDialog
        // DatePicker months start at 0, hence the minus 1.
        dialog.findViewById<DatePicker>(R.id.dp_date).updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        tap(dialog.findViewById(R.id.tv_commit))
    }

    @Test
    fun theBillsOfTheChosenRangeAreWrittenToACsvAndShared() {
        val (act, today) = screen("13800000501")
        // The default start is 30 days before the end.
        assertEquals(today.minusDays(30).toString(), act.findViewById<TextView>(R.id.tv_start_time).text.toString())
        bill(today.minusDays(2), 2, "0.5", "早餐", "包子,豆浆")
        bill(today.minusDays(10), 1, "100", "工资", "")
        bill(today.minusDays(20), 2, "20", "交通", "")

        // A start 12 days back includes the bills at −10 and −2 and leaves out the one at −20.
        pick(act, R.id.cl_start, today.minusDays(12))
        assertEquals(today.minusDays(12).toString(), act.findViewById<TextView>(R.id.tv_start_time).text.toString())
        tap(act.findViewById(R.id.btn_confirm))
        var chooser: Intent? = null
        // waitFor reports whether the condition held, and the chooser is stored as it is found.
        assertTrue(waitFor { shadowOf(act).nextStartedActivity?.also { chooser = it } != null })
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Opened by the URI's path, so the stream must be a file URI.
        val file = File(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!)
        assertEquals("记账本账单${today.minusDays(12)} 至 $today.csv", file.name)
        // Rows run oldest first. Income is signed + and expense −, both with two decimals. Remarks
        // are quoted, so the comma in 包子,豆浆 stays in one field.
        assertEquals(
            listOf(
                "日期,收支类型,类别,金额,备注,",
                "${today.minusDays(10)},收入,工资,+100.00,\"\"",
                "${today.minusDays(2)},支出,早餐,-0.50,\"包子,豆浆\"",
            ),
            file.readLines()
        )
    }

    @Test
    fun aBackwardOrTooLongRangeIsRefusedAndAnEmptyOneReported() {
        val (act, today) = screen("13800000511")
        // Tomorrow is later than the end date.
        pick(act, R.id.cl_start, today.plusDays(1))
        tap(act.findViewById(R.id.btn_confirm))
        assertEquals("结束时间必须大于等于开始时间", ShadowToast.getTextOfLatestToast())

        // 367 days back is refused, while 366 days back passes the length check; that range has no
        // bills, so the screen reports it empty and starts nothing.
        pick(act, R.id.cl_start, today.minusDays(367))
        tap(act.findViewById(R.id.btn_confirm))
        assertEquals("目标范围不能超出366天", ShadowToast.getTextOfLatestToast())

        pick(act, R.id.cl_start, today.minusDays(366))
        tap(act.findViewById(R.id.btn_confirm))
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "该时间段无数据" })
        assertNull(shadowOf(act).nextStartedActivity)
    }
}
