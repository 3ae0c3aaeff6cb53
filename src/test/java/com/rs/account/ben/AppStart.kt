/*
 * Runs a first app start under Robolectric and records every screen it reaches. start() launches
 * the backend stub, points both host properties at it, builds the splash, captures the agreement
 * dialog and agrees, then waits for the delayed jump to MainActivity and clicks through its bottom
 * tabs. Each stop goes through screen(): collect() walks the visible view tree for non-blank
 * texts, and the root is drawn into a PNG named after the step.
 */
package com.rs.account.ben

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rs.account.ben.backend.BackendStub
import com.rs.account.ben.ui.MainActivity
import com.rs.account.ben.ui.splash.SplashActivityZs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start: runs the app under Robolectric as Android would (application from the manifest, the launcher
 * activity), with the backend stand-in on this machine, follows the first run and, for every screen it reaches,
 * prints the activity and its visible texts and saves a PNG under target/screens/. Run: see README.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // Set before any activity is built, so work the app starts during launch can already read
        // the stub's address; both properties get the same address.
        val backend = BackendStub.start()
        System.setProperty(BackendStub.API_HOST_PROPERTY, backend.baseUrl())
        System.setProperty(BackendStub.BAIDU_HOST_PROPERTY, backend.baseUrl())
        try {
            val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
            screen("splash", splash.window.decorView, splash)
            // The dialog has its own window, so it is captured from that window's decor view and
            // not from the splash's view tree.
            val agreement = ShadowDialog.getLatestDialog()
            screen("agreement", agreement.window!!.decorView, splash)
            agreement.findViewById<View>(R.id.tv_agree).performClick()
            // Moves the paused main looper's clock 5 seconds so the splash's delayed start of
            // MainActivity is released.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            // Robolectric records started activities without launching them, so the intent the
            // splash started is taken from its shadow and built into MainActivity by hand, keeping
            // its extras.
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            idle()
            screen("main-home", main.window.decorView, main)
            // Visits the other four tabs, then returns to the first, saving each under its own
            // name.
            for ((tab, name) in listOf(R.id.ll_two to "main-mortgage", R.id.ll_three to "main-camera", R.id.ll_four to "main-find", R.id.ll_five to "main-calendar", R.id.ll_one to "main-home-again")) {
                main.findViewById<View>(tab).performClick()
                idle()
                screen(name, main.window.decorView, main)
            }
        } finally {
            // Runs even when a capture or a click throws, so the stub never outlives the test.
            backend.stop()
        }
    }

    private fun idle() {
        // Twenty rounds of running due main-looper tasks with 50 ms real sleeps, about one second,
        // giving background threads time to post results back.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun screen(name: String, root: View, activity: Activity) {
        val texts = ArrayList<String>()
        collect(root, texts)
        println("== $name: ${activity.javaClass.name}")
        texts.forEach { println("   $it") }
        // Coerced to at least 1 because createBitmap throws on a zero width or height, as for a
        // root that has not been laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        // Creates target/screens on first use; the path is relative to the working directory.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun collect(view: View, out: MutableList<String>) {
        // isShown also checks every ancestor, so a hidden container drops its whole subtree and
        // only texts a user could see are printed.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
