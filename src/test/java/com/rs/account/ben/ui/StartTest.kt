/*
 * Checks the startup flow and MainActivity's tab bar under Robolectric. Each splash test sets the
 * stored agreement flag first, since that store persists across tests in one JVM, then builds the
 * activity and moves the paused main looper's clock with idle() to release delayed work. Started
 * activities are read from the activity's shadow, never launched. The tab tests compare the
 * visible app fragments, the selected tab's text colour and the count of selected tabs after each
 * click, then check that back must be pressed twice to exit.
 */
package com.rs.account.ben.ui

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.rs.account.ben.R
import com.rs.account.ben.ui.find.RRFindFragment
import com.rs.account.ben.ui.home.RRHomeFragment
import com.rs.account.ben.ui.mortgage.JYMortgageFragment
import com.rs.account.ben.ui.splash.SplashActivityZs
import com.rs.account.ben.ui.translate.CameraNewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ui.agreement.AgreementStore
import java.time.Duration

/** The start: splash and agreement on the first run, a later start, and the bottom tabs of MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * With the default 0 only tasks already due run; a positive value also advances the clock so
     * posted delays can expire.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun firstStartAsksForConsentThenOpensMainAfterTheDelay() {
        // Without this, an agreement stored by an earlier test would skip the dialog.
        AgreementStore.setAgreed(false) // SPUtils keeps one store for the whole JVM
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        // While the consent dialog is up, onKeyDown must report the back key as handled, and the
        // dialog must still be showing afterwards.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(AgreementStore.isAgreed())
        // Nothing is started after 3 seconds but MainActivity is after 5, so the delay after
        // agreeing must lie between 3 and 5 seconds.
        idle(3)
        assertNull(shadowOf(splash).nextStartedActivity)
        idle(2)
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // getIntExtra falls back to 0 here, so a missing extra fails the check as well as a wrong
        // one.
        assertEquals(1, main.getIntExtra("type", 0))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun declineFinishesTheSplash() {
        AgreementStore.setAgreed(false)
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AgreementStore.isAgreed())
    }

    @Test
    fun laterStartSkipsTheDialog() {
        AgreementStore.setAgreed(true)
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        // Robolectric clears its dialog record between tests, so null proves the splash showed no
        // dialog at all.
        assertNull(ShadowDialog.getLatestDialog())
        // Five seconds is enough for the jump without a dialog, the same span the first-run test
        // needs.
        idle(5)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun tabsSwitchFragmentsAndBackTwiceExits() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets fragment transactions posted during setup run before the first check.
        idle()
        val blue = main.getColor(R.color.color_FF255DE5)
        // Only fragments from the app's own package count, so any library fragments in the manager
        // are ignored; hidden ones are left out, so tabs switch by hiding and showing.
        fun shown() = main.supportFragmentManager.fragments.filter { !it.isHidden && it.javaClass.name.startsWith("com.rs.account.ben") }.map { it.javaClass }
        assertEquals(listOf(RRHomeFragment::class.java), shown())
        for ((tab, text, fragment) in listOf(
            Triple(R.id.ll_two, R.id.tv_two, JYMortgageFragment::class.java),
            Triple(R.id.ll_three, R.id.tv_three, CameraNewFragment::class.java),
            Triple(R.id.ll_four, R.id.tv_four, RRFindFragment::class.java),
            Triple(R.id.ll_one, R.id.tv_one, RRHomeFragment::class.java)
        )) {
            main.findViewById<View>(tab).performClick()
            idle()
            assertEquals(listOf(fragment), shown())
            assertEquals(blue, main.findViewById<TextView>(text).currentTextColor)
            // Exactly one of the four tab containers may be selected; ll_five is not part of this
            // check.
            assertEquals(1, listOf(R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.ll_four).count { main.findViewById<View>(it).isSelected })
        }
        val count = main.supportFragmentManager.fragments.size
        main.findViewById<View>(R.id.ll_one).performClick() // the selected tab: nothing happens
        idle()
        // The fragment count, taken before the click, must not change.
        assertEquals(count, main.supportFragmentManager.fragments.size)

        // No looper time passes between the two presses: the first keeps the activity open, and
        // the second, right after it, must finish it.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /** After a recreation (a rotation, say) only the home tab shows, not the restored ones too. */
    @Test
    fun recreatedMainShowsOnlyTheHomeTab() {
        // The controller is kept because recreate() replaces the activity, and ctl.get() then
        // returns the new instance.
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        ctl.get().findViewById<View>(R.id.ll_two).performClick()
        idle()
        // Recreation restores the saved fragments, including the mortgage tab shown before it.
        ctl.recreate()
        idle()
        // Same filter as shown() in the tab test: only unhidden fragments from the app's package.
        val shown = ctl.get().supportFragmentManager.fragments.filter { !it.isHidden && it.javaClass.name.startsWith("com.rs.account.ben") }
        assertEquals(listOf(RRHomeFragment::class.java), shown.map { it.javaClass })
    }
}
