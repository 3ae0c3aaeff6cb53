/*
 * Keeps a language pair as codes (from, to) and labels (fromTxt, toTxt), starting at "auto" →
 * "en". The picker dialog overwrites all four and redraws the label. An album or camera result
 * becomes a file path, and translate() passes that path with the current pair to
 * TranslationActivity. The pair is held only in plain fields, so a recreated fragment starts again
 * from the defaults.
 */
package com.rs.account.ben.ui.translate

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.widget.RelativeLayout
import android.widget.TextView
import com.rs.account.ben.R
import com.rs.account.ben.ui.base.BaseFragment
import com.rs.account.ben.util.StatusBarUtil
import java.io.File

/*
 * 拍照翻译: picks the language pair, takes a picture from the album or the camera and opens the translation.
 */
class CameraNewFragment : BaseFragment() {
    /**
     * The codes go to TranslationActivity as extras; the labels are for display.
     */
    private var from = "auto"
    private var to = "en"
    private var fromTxt = "自动检测"
    private var toTxt = "英语"

    override fun setLayoutResId(): Int = R.layout.fragment_camera_new

    override fun initView() {
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_camera_top))
        // Safe here because BaseFragment calls initView from onViewCreated, after the view exists.
        showPair()
        requireView().findViewById<TextView>(R.id.tv_language).setOnClickListener {
            val dialog = TranslationDialog(requireActivity())
            dialog.showDialog(childFragmentManager)
            dialog.setOnSelectButtonListener(object : TranslationDialog.OnSelectContentListener {
                override fun sure(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String) {
                    from = mfrom
                    to = mto
                    fromTxt = mfromTxt
                    toTxt = mtoTxt
                    // Redraws the label so it matches the newly chosen pair.
                    showPair()
                }
            })
        }
        requireView().findViewById<TextView>(R.id.tv_album).setOnClickListener {
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(Intent(requireContext(), ZJPhotoAlbumActivity::class.java), REQUEST_ALBUM)
        }
        requireView().findViewById<TextView>(R.id.tv_camera).setOnClickListener {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
        }
    }

    override fun initData() {}

    private fun showPair() {
        requireView().findViewById<TextView>(R.id.tv_language).text = "$fromTxt → $toTxt"
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 701 is checked before the request code, so any request that returns 701 with
        // a "photos" extra is translated, whichever screen sent it.
        if (resultCode == 701) {
            data?.getStringExtra("photos")?.let { translate(it) }
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // Without an output uri the camera returns its picture as a bitmap in "data".
            val bitmap = data?.extras?.get("data") as? Bitmap ?: return
            // The timestamp in the name gives each capture its own file in cacheDir.
            val file = File(requireContext().cacheDir, "camera_${System.currentTimeMillis()}.jpg")
            // JPEG at quality 90; use closes the stream even when compress throws.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            translate(file.path)
        }
    }

    private fun translate(path: String) {
        // Reads the pair at call time, so the latest choice is sent.
        startActivity(
            Intent(requireContext(), TranslationActivity::class.java)
                .putExtra("photos", path).putExtra("from", from).putExtra("to", to)
                .putExtra("fromTxt", fromTxt).putExtra("toTxt", toTxt)
        )
    }

    companion object {
        /**
         * Only used when launching; the album result is recognised by its result code instead.
         */
        private const val REQUEST_ALBUM = 700
        private const val REQUEST_CAMERA = 702
    }
}
