/*
 * Checks the screen that sends the user to the system notification settings for this app. It also
 * checks that the button's label and enabled state follow whether notifications are allowed,
 * re-read each time the screen resumes. The notification manager's shadow switches that state
 * between steps.
 */
package com.rs.account.ben.ui.home

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.rs.account.ben.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RRHowSetActivityTest {
    @Test
    fun goOpensTheAppsNotificationSettings() {
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(nm).setNotificationsEnabled(false)
        val controller = Robolectric.buildActivity(RRHowSetActivity::class.java).setup()
        val go = controller.get().findViewById<TextView>(R.id.tv_go)
        assertEquals("去开启", go.text.toString())

        go.performClick()
        // Idles the main looper so that anything the click posted has run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(controller.get()).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        // The intent names this package through the standard extra, so the settings open on this
        // app's own page.
        assertEquals(controller.get().packageName, settings.getStringExtra("android.provider.extra.APP_PACKAGE"))

        // Back from the settings with notifications allowed, the label follows.
        shadowOf(nm).setNotificationsEnabled(true)
        // Pausing and then resuming plays out the return from the settings, and the label is
        // re-read on resume.
        controller.pause().resume()
        assertEquals("已开启", go.text.toString())
    }

    @Test
    fun turnedOffInTheSettingsTheButtonOpensThemAgain() {
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(nm).setNotificationsEnabled(true)
        val controller = Robolectric.buildActivity(RRHowSetActivity::class.java).setup()
        val go = controller.get().findViewById<TextView>(R.id.tv_go)
        // With notifications already on, the button starts disabled.
        assertFalse(go.isEnabled)

        shadowOf(nm).setNotificationsEnabled(false)
        controller.pause().resume()
        assertEquals("去开启", go.text.toString())
        assertTrue(go.isEnabled)
    }
}
