/*
 * Exercises the photo translation flow under Robolectric with native graphics. It covers language
 * pairs picked on TranslationDialog's wheels from CameraNewFragment, the ZJPhotoAlbumActivity
 * picker and its storage permission dialog, camera results, and TranslationActivity's translate,
 * toggle, retake and failure paths. One BackendStub server runs for the whole class and the app is
 * pointed at it; after every test the Baidu host property is set back to it, because one test
 * redirects it to an unreachable address. FakeMedia answers MediaStore queries from the shared
 * mediaRows list, which each album test fills before the album queries it. Translation work does
 * not advance with the paused looper, so waitFor polls while idling it, and laterThanATap spaces
 * repeated clicks past the one-second guard.
 */
package com.rs.account.ben.ui.translate

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.rs.account.ben.R
import com.rs.account.ben.backend.BackendStub
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TranslationTest {
    companion object {
        /**
         * Set in startBackend before any test runs and stopped once after all of them; its baseUrl
         * is read again after every test.
         */
        private lateinit var backend: BackendStub

        @BeforeClass @JvmStatic
        fun startBackend() { backend = BackendStub.start().pointAppHere() }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()

        /** Rows MediaStore answers: the album's candidates. */
        var mediaRows: List<String> = emptyList()
    }

    /** Plays the device's MediaStore for the album. */
    class FakeMedia : ContentProvider() {
        override fun onCreate() = true
        /**
         * Projection, selection and order are ignored: whatever is asked, the answer is one DATA
         * column with one row per path, in list order.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { mediaRows.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun restoreBaiduHost() {
        // Runs after every test and undoes the unreachable host set by the failure test, so later
        // tests reach BackendStub again.
        System.setProperty(BackendStub.BAIDU_HOST_PROPERTY, backend.baseUrl())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds, for a few seconds at most. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // The deadline uses wall-clock time because the awaited work does not move with the paused
        // looper's clock. Idling delivers whatever that work has posted, and the short sleep gives
        // it time between checks.
        val end = System.currentTimeMillis() + 8000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idle(); Thread.sleep(20)
        }
    }

    /** Lets the 1 s double-tap guard of RxUtils pass. */
    private fun laterThanATap() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    private fun picture(name: String, color: Int): File {
        // The extension in the name does not set the format: every picture is written as a
        // one-colour 60×40 PNG. That is why the translated image later reports a width of 60.
        val file = File(app.cacheDir, name)
        val bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun tab(): Pair<AppCompatActivity, CameraNewFragment> {
        // setup resumes the host before the fragment is added synchronously. The idle then runs
        // whatever the fragment posts as it starts.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = CameraNewFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return host to fragment
    }

    private fun tap(wheel: View, y: Float) {
        // Down and up share x = 10 and the given y, 50 ms apart, so the wheel sees a tap at that
        // height rather than a drag.
        val t = SystemClock.uptimeMillis()
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, y, 0))
    }

    private fun drag(wheel: View, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        // A single move event carries the whole distance from fromY to toY before the up at the
        // same point.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, fromY, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10f, toY, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10f, toY, 0))
    }

    private fun openedDialog(host: androidx.fragment.app.FragmentActivity, fm: androidx.fragment.app.FragmentManager): TranslationDialog {
        idle()
        // single fails the test if no TranslationDialog is added or if more than one is, so each
        // click must have opened exactly one dialog.
        return fm.fragments.filterIsInstance<TranslationDialog>().single { it.isAdded }
    }

    private fun translation(photo: String, from: String = "auto", to: String = "en"): ActivityController<TranslationActivity> {
        // The photos extra holds a file path, from and to hold language codes, and fromTxt and
        // toTxt hold their labels. setup takes the activity to resumed, so the scanner is already
        // showing when the test reads it.
        val intent = Intent(app, TranslationActivity::class.java).putExtra("photos", photo)
            .putExtra("from", from).putExtra("to", to).putExtra("fromTxt", "自动检测").putExtra("toTxt", "英语")
        return Robolectric.buildActivity(TranslationActivity::class.java, intent).setup()
    }

    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun latestDialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    // The language pair is picked on the wheels of TranslationDialog and shown on the tab.
    @Test
    fun languagePairIsPickedOnTheWheelsAndShownOnTheTab() {
        val (host, fragment) = tab()
        val language = fragment.requireView().findViewById<TextView>(R.id.tv_language)
        assertEquals("自动检测 → 英语", language.text.toString())

        // Confirming untouched wheels gives the first real entries: the source has 自动检测, the target has not.
        language.performClick()
        var dialog = openedDialog(host, fragment.childFragmentManager)
        dialog.requireView().findViewById<TextView>(R.id.tv_confirm).performClick()
        idle()
        assertEquals("自动检测 → 英语", language.text.toString())
        assertFalse(dialog.isAdded)

        language.performClick()
        dialog = openedDialog(host, fragment.childFragmentManager)
        val source = dialog.requireView().findViewById<View>(R.id.ry_form)
        val target = dialog.requireView().findViewById<View>(R.id.ry_to)
        // The wheel shows three rows, so row is a third of its height and row × 2.5 is the middle
        // of the lowest row, one entry below the selection.
        val row = source.height / 3f
        tap(source, row * 2.5f)                       // the row below: 英语
        drag(source, row * 2.5f, row * 0.5f)          // two rows further: 日语
        tap(target, row * 2.5f)                       // 中文
        drag(target, row * 0.5f, row * 10)            // far up is held at the first real entry: 英语
        tap(target, row * 2.5f); tap(target, row * 2.5f)  // 中文, 日语
        dialog.requireView().findViewById<TextView>(R.id.tv_confirm).performClick()
        idle()
        // Both wheels end on 日语, and the same language on both sides is accepted.
        assertEquals("日语 → 日语", language.text.toString())

        // Cancel keeps the pair.
        language.performClick()
        dialog = openedDialog(host, fragment.childFragmentManager)
        tap(dialog.requireView().findViewById(R.id.ry_form), row * 2.5f)
        dialog.requireView().findViewById<TextView>(R.id.tv_cancle).performClick()
        idle()
        assertEquals("日语 → 日语", language.text.toString())
        assertFalse(dialog.isAdded)
    }

    // The album lists the device's pictures, one is chosen and comes back to the tab, which opens the translation.
    @Test
    fun albumPictureIsChosenAndOpensTheTranslation() {
        val a = picture("a.jpg", Color.RED)
        val b = picture("b.png", Color.BLUE)
        val notes = File(app.cacheDir, "notes.txt").apply { writeText("x") }
        // The four rows are a picture, a text file, a path that does not exist and another
        // picture. Only a and b should reach the list.
        mediaRows = listOf(a.path, notes.path, File(app.cacheDir, "gone.jpg").path, b.path)
        // Registering FakeMedia under the MediaStore authority routes the album's queries to it.
        // Granting both storage permissions keeps the album from showing PermissionDialog.
        Robolectric.setupContentProvider(FakeMedia::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val (host, fragment) = tab()
        fragment.requireView().findViewById<TextView>(R.id.tv_album).performClick()
        val request = shadowOf(host).nextStartedActivity
        assertEquals(ZJPhotoAlbumActivity::class.java.name, request.component!!.className)

        val album = Robolectric.buildActivity(ZJPhotoAlbumActivity::class.java, request).setup().get()
        idle()
        val list = album.findViewById<RecyclerView>(R.id.rv_photo_album)
        assertEquals("pictures only, and only those that exist", 2, list.adapter!!.itemCount)
        fun tick(position: Int) =
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.iv_choice).performClick()
        val count = album.findViewById<TextView>(R.id.tv_selector_number)

        album.findViewById<TextView>(R.id.tv_next_step).performClick(); idle()
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        // Only one picture may be chosen. Ticking a second one shows a toast and leaves the count
        // at one, and unticking the first frees the slot for the other.
        tick(0); idle()
        assertEquals("已选择图片1张", count.text.toString())
        tick(1); idle()
        assertEquals("最多支持选择1张", ShadowToast.getTextOfLatestToast())
        assertEquals("已选择图片1张", count.text.toString())
        tick(0); tick(1); idle()                    // off again, then the other one
        assertEquals("已选择图片1张", count.text.toString())

        // The earlier tap on next fell within the guard's second, so the clock is moved on first.
        laterThanATap()
        album.findViewById<TextView>(R.id.tv_next_step).performClick()
        assertTrue(album.isFinishing)
        // The album answers with result code 701 and a photos extra naming a file whose bytes
        // equal b's, the picture ticked last.
        val result = shadowOf(album).resultIntent
        assertEquals(701, shadowOf(album).resultCode)
        val copy = File(result.getStringExtra("photos")!!)
        assertTrue(copy.readBytes().contentEquals(b.readBytes()))

        // Feeding the result back to the host makes the fragment open TranslationActivity with
        // that path and the tab's current pair, still the default auto to en.
        shadowOf(host).receiveResult(request, 701, result)
        idle()
        val open = shadowOf(host).nextStartedActivity
        assertEquals(TranslationActivity::class.java.name, open.component!!.className)
        assertEquals(copy.path, open.getStringExtra("photos"))
        assertEquals("auto", open.getStringExtra("from"))
        assertEquals("en", open.getStringExtra("to"))
        assertEquals("英语", open.getStringExtra("toTxt"))
    }

    // Denied storage: PermissionDialog asks again while a rationale applies, else opens the app's settings.
    @Test
    fun deniedStorageShowsPermissionDialogThatAsksAgainOrOpensSettings() {
        // With no rows and no permissions granted, the album shows PermissionDialog at once. With
        // no rationale to show, its confirm opens the app details settings for this package.
        mediaRows = emptyList()
        Robolectric.setupContentProvider(FakeMedia::class.java, MediaStore.AUTHORITY)
        var album = Robolectric.buildActivity(ZJPhotoAlbumActivity::class.java).setup().get()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_permission_sure).performClick()
        val settings = shadowOf(album).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + album.packageName, settings.dataString)

        val pm = shadowOf(app.packageManager)
        // Once a rationale applies to both permissions, a new album's confirm asks for them again.
        // They are granted beforehand, so no settings screen is started and the list loads the
        // single row set just before.
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        album = Robolectric.buildActivity(ZJPhotoAlbumActivity::class.java).setup().get()
        idle()
        mediaRows = listOf(picture("c.jpg", Color.GREEN).path)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_permission_sure).performClick()
        idle()
        assertEquals(null, shadowOf(album).nextStartedActivity)
        assertEquals(1, album.findViewById<RecyclerView>(R.id.rv_photo_album).adapter!!.itemCount)
    }

    // The picture is translated, the answer is shown, a tap toggles, a new pair translates again, back asks.
    @Test
    fun pictureIsTranslatedTogglesAndTranslatesAgainOnANewPair() {
        // A white page is sent. The scanner overlay shows while the request runs, and
        // tv_agin_shoot appearing marks the end.
        val photo = picture("page.jpg", Color.WHITE)
        val controller = translation(photo.path)
        val screen = controller.get()
        val image = screen.findViewById<ImageView>(R.id.iv_translation_content)
        val hint = screen.findViewById<TextView>(R.id.tv_qh)
        assertTrue(screen.visible(R.id.scanner_view))
        waitFor("the translation") { screen.visible(R.id.tv_agin_shoot) }
        assertEquals("翻译成功", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.visible(R.id.scanner_view))
        assertFalse(screen.visible(R.id.iv_close))
        assertEquals("点击图片切换原图", hint.text.toString())
        val translated = image.drawable
        assertEquals(60, translated.intrinsicWidth)   // the answer's picture: the stand-in sends the photo back

        // Each toggle waits past the click guard. Two taps show the original and then the
        // translation again, and the identical Bitmap object shows the translated picture is kept
        // rather than loaded anew.
        laterThanATap()
        image.performClick()
        assertEquals("点击图片切换译图", hint.text.toString())
        laterThanATap()
        image.performClick()
        assertEquals("点击图片切换原图", hint.text.toString())
        assertTrue((image.drawable as BitmapDrawable).bitmap === (translated as BitmapDrawable).bitmap)

        // The activity hosts TranslationDialog in its own fragment manager. A tap at five sixths
        // of the wheel's height is the middle of the lowest of three rows, one step on from 英语 to
        // 中文.
        screen.findViewById<View>(R.id.ly_translation).performClick()
        val dialog = openedDialog(screen, screen.supportFragmentManager)
        val wheel = dialog.requireView().findViewById<View>(R.id.ry_to)
        tap(wheel, wheel.height * 5 / 6f)
        dialog.requireView().findViewById<TextView>(R.id.tv_confirm).performClick()
        // Confirming a new pair starts a second translation at once: the scanner returns, and the
        // retake button hides until that translation ends.
        idle()
        assertEquals("中文", screen.findViewById<TextView>(R.id.tv_to).text.toString())
        assertTrue(screen.visible(R.id.scanner_view))
        assertFalse(screen.visible(R.id.tv_agin_shoot))
        waitFor("the second translation") { screen.visible(R.id.tv_agin_shoot) }

        // Back asks first; cancel stays, confirm leaves.
        screen.onBackPressed()
        assertEquals("返回将放弃已拍摄页面，确认返回吗？", latestDialogText(R.id.tv_content))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_cancel).performClick()
        assertFalse(screen.isFinishing)
        laterThanATap()
        screen.findViewById<TextView>(R.id.tv_agin_shoot).performClick()
        assertEquals("重拍替换将删除当前图片，确定重拍吗？", latestDialogText(R.id.tv_content))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        assertTrue(screen.isFinishing)
    }

    // A camera picture goes to the translation the same way.
    @Test
    fun cameraPictureIsTranslated() {
        val (host, fragment) = tab()
        // The camera button starts an image capture whose result carries a Bitmap in the data
        // extra. The translation screen it leads to then shows a picture 80 wide, the captured
        // bitmap's width.
        fragment.requireView().findViewById<TextView>(R.id.tv_camera).performClick()
        val request = shadowOf(host).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
        val shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.YELLOW) }
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("data", shot))
        idle()
        val open = shadowOf(host).nextStartedActivity
        assertEquals(TranslationActivity::class.java.name, open.component!!.className)

        val screen = Robolectric.buildActivity(TranslationActivity::class.java, open).setup().get()
        waitFor("the translation") { screen.visible(R.id.tv_agin_shoot) }
        assertEquals(80, screen.findViewById<ImageView>(R.id.iv_translation_content).drawable.intrinsicWidth)

        // A cancelled camera opens nothing.
        fragment.requireView().findViewById<TextView>(R.id.tv_camera).performClick()
        // A cancelled result that carries no intent has to start nothing.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivity, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }

    // Failures: an answer without a picture and an unreachable token server both end in the tip, whose confirm closes.
    @Test
    fun failedTranslationShowsTipWhoseConfirmClosesTheScreen() {
        // A zero-byte file yields an answer with no picture. The tip then shows only its confirm
        // button, and confirm closes the screen.
        val empty = File(app.cacheDir, "empty.jpg").apply { writeBytes(ByteArray(0)) }
        var screen = translation(empty.path).get()
        waitFor("the tip") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确", latestDialogText(R.id.tv_content))
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).visibility)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        assertTrue(screen.isFinishing)

        // Clearing the dialog record leaves getLatestDialog null until the new tip appears, so
        // waitFor cannot pass on the first tip. With the host redirected, the request cannot
        // connect and the same tip follows; @After restores the host.
        ShadowDialog.reset()
        System.setProperty(BackendStub.BAIDU_HOST_PROPERTY, "http://127.0.0.1:1/")
        screen = translation(picture("page2.jpg", Color.WHITE).path).get()
        waitFor("the tip") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确", latestDialogText(R.id.tv_content))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        assertTrue(screen.isFinishing)
    }
}
