/*
 * Drives JYMortgageFragment in a Robolectric host activity and checks the figures
 * JYMortgageResultActivity shows for the three loan pages and both repayment ways, as well as the
 * form's refusals. The calculate helper selects a page through its radio button, types values into
 * that page's EditText children in layout order, picks the way and taps start. It then builds the
 * result activity from the intent the fragment started, and a null return means no screen was
 * started. Amounts are typed in units of ten thousand, so in the worked figures below 100 means a
 * principal of 1,000,000.
 */
package com.rs.account.ben.ui.mortgage

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.rs.account.ben.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Figures checked against a hand computation of the annuity and equal-principal formulas. */
@RunWith(RobolectricTestRunner::class)
class JYMortgageFragmentTest {

    /**
     * JUnit makes a new instance for every test method, so each test gets a fresh host and
     * fragment. commitNow attaches the fragment synchronously, so requireView works at once.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val fragment = JYMortgageFragment().also {
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    private fun view(id: Int): View = fragment.requireView().findViewById(id)

    /** Shows page [tab] (0..2) and returns the page that holds [button]. */
    private fun page(tab: Int, button: Int): View {
        // The list maps tab 0, 1 and 2 to the three radio buttons. Idling the main looper runs the
        // posted page switch before the button's parent is taken as the page.
        view(listOf(R.id.mortgage_radio_one, R.id.mortgage_radio_two, R.id.mortgage_radio_three)[tab]).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return view(button).parent as View
    }

    /** Fills the page's fields in order, picks the way, taps start and opens the result screen if one was started. */
    private fun calculate(tab: Int, button: Int, way: Int, vararg values: String): JYMortgageResultActivity? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the start button's double-tap guard
        val page = page(tab, button)
        // Only direct EditText children count, in child order, so the values must follow the
        // layout order. zip stops at the shorter list, so fields beyond the given values keep
        // whatever they held before.
        val fields = (0 until (page as android.view.ViewGroup).childCount).map { page.getChildAt(it) }.filterIsInstance<EditText>()
        fields.zip(values).forEach { (field, value) -> field.setText(value) }
        page.findViewById<RadioButton>(way).performClick()
        page.findViewById<View>(button).performClick()
        // nextStartedActivity hands out each started intent only once, so a refused form yields
        // null here rather than an earlier result.
        val intent = shadowOf(host).nextStartedActivity ?: return null
        return Robolectric.buildActivity(JYMortgageResultActivity::class.java, intent).setup().get()
    }

    private fun JYMortgageResultActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun commercialLoanBothWays() {
        // Equal instalments on 1,000,000 at 4.9%/12 = 0.0040833 a month over 240 months give
        // P·r·(1+r)^240/((1+r)^240−1) = 6544.44. The unrounded payment times 240 is 1570665.72,
        // and minus the principal that leaves 570665.72 of interest.
        val bx = calculate(0, R.id.bt_start_1, R.id.radio_way_01, "100", "4.9", "20")!!
        assertEquals("每月月供", bx.text(R.id.tv_type))
        assertEquals("6544.44", bx.text(R.id.tv_first_pay))
        assertEquals("累计利息(元)：570665.72", bx.text(R.id.tv_extra))
        assertEquals("累计还款金额(元)：1570665.72", bx.text(R.id.tv_backtotal))
        // There is one schedule row per month: 20 years × 12 = 240.
        assertEquals(240, bx.findViewById<RecyclerView>(R.id.rcv_month).adapter!!.itemCount)

        // With equal principal, each month repays 1,000,000/240 = 4166.67 plus interest on the
        // balance. Month one is 4166.67 + 4083.33 = 8250.00, and the interest totals 4083.33 ×
        // 241/2 = 492041.67.
        val bj = calculate(0, R.id.bt_start_1, R.id.radio_way_02, "100", "4.9", "20")!!
        assertEquals("首月月供", bj.text(R.id.tv_type))
        assertEquals("8250.00", bj.text(R.id.tv_first_pay))
        assertEquals("累计利息(元)：492041.67", bj.text(R.id.tv_extra))
    }

    @Test
    fun theResultComesBackAfterTheProcessIsRecreated() {
        val shown = calculate(0, R.id.bt_start_1, R.id.radio_way_01, "100", "4.9", "20")!!
        JYMortgageResultActivity.mortgage = null // a new process starts without the static input
        // This screen is rebuilt from the first screen's intent alone, so the figure must come
        // from the intent rather than the cleared static field.
        val again = Robolectric.buildActivity(JYMortgageResultActivity::class.java, shown.intent).setup().get()
        assertEquals("6544.44", again.text(R.id.tv_first_pay))
    }

    @Test
    fun providentFundLoanBothWays() {
        // The principal is 500,000 at 3.25%. Equal instalments give 2835.98. Equal principal gives
        // 2083.33 + 1354.17 = 3437.50 in month one and 1354.17 × 120.5 = 163177.08 of interest.
        assertEquals("2835.98", calculate(1, R.id.bt_start_2, R.id.radio_way_01, "50", "3.25", "20")!!.text(R.id.tv_first_pay))
        val bj = calculate(1, R.id.bt_start_2, R.id.radio_way_02, "50", "3.25", "20")!!
        assertEquals("3437.50", bj.text(R.id.tv_first_pay))
        assertEquals("累计利息(元)：163177.08", bj.text(R.id.tv_extra))
    }

    @Test
    fun combinedLoanBothWays() {
        // The combined page takes the commercial amount and rate, then the provident amount and
        // rate, then the shared years. Its figures are the sums of the two single loans: 6544.44 +
        // 2835.98 = 9380.42, and 570665.72 + 180634.91 = 751300.63.
        val bx = calculate(2, R.id.bt_start_3, R.id.radio_way_01, "100", "4.9", "50", "3.25", "20")!!
        assertEquals("9380.42", bx.text(R.id.tv_first_com_pay))
        assertEquals("累计利息(元)：751300.63", bx.text(R.id.tv_com_extra))
        // For equal principal the sums are 8250.00 + 3437.50 = 11687.50 in month one and 492041.67
        // + 163177.08 = 655218.75 of interest.
        val bj = calculate(2, R.id.bt_start_3, R.id.radio_way_02, "100", "4.9", "50", "3.25", "20")!!
        assertEquals("11687.50", bj.text(R.id.tv_first_com_pay))
        assertEquals("累计利息(元)：655218.75", bj.text(R.id.tv_com_extra))
    }

    @Test
    fun radioGroupAndPagerStayInStep() {
        val pager = view(R.id.viewPager) as ViewPager
        // Going from radio to pager needs an idle for the posted switch. Going from pager to radio
        // is checked without one, so the group is expected to follow the page change at once.
        view(R.id.mortgage_radio_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 2
        assertTrue((view(R.id.mortgage_radio_three) as RadioButton).isChecked)
        assertTrue(!(view(R.id.mortgage_radio_two) as RadioButton).isChecked)
    }

    @Test
    fun formRefusesMistakes() {
        // Each row is typed on the commercial page. A null result means no screen was started, and
        // the latest toast names the refusal. A term of 0 years counts as missing, and the
        // ceilings are 9999 for the amount and 30 for the years, so 10000 and 31 are each just
        // over.
        for ((values, message) in listOf(
            arrayOf("", "4.9", "20") to "请输入贷款金额！",
            arrayOf("100", "4.9", "0") to "请输入贷款年限！",
            arrayOf("1.2.3", "4.9", "20") to "输入的数字不合法！",
            arrayOf("10000", "4.9", "20") to "贷款金额最高为9999w元！",
            arrayOf("100", "4.9", "31") to "贷款期限最高为30年！"
        )) {
            assertNull(calculate(0, R.id.bt_start_1, R.id.radio_way_01, *values))
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // The provident page has the lower ceiling of 100, so 101 is refused.
        assertNull(calculate(1, R.id.bt_start_2, R.id.radio_way_01, "101", "3.25", "20"))
        assertEquals("公积金贷款金额最高为100w元！", ShadowToast.getTextOfLatestToast())

        // the years fields take whole numbers only: typing 2.5 on the keyboard gives 25
        for ((tab, button, id) in listOf(Triple(0, R.id.bt_start_1, R.id.et_mor_time),
                Triple(1, R.id.bt_start_2, R.id.et_mor_provident_fund_time), Triple(2, R.id.bt_start_3, R.id.et_mor_com_time))) {
            val years = page(tab, button).findViewById<EditText>(id)
            years.setText("")
            // Key events are dispatched instead of calling setText, so whatever limits typing on
            // the field applies to them, and the period is dropped.
            for (key in intArrayOf(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5)) {
                years.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
                years.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
            }
            assertEquals("25", years.text.toString())
        }
    }
}
