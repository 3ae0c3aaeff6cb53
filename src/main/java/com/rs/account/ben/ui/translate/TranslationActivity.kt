/*
 * Shows a photo passed in through the intent, sends it for translation, and lets the user flip
 * between that photo and the translated image the server returns. startTranslation drives the
 * flow: Luban compresses the photo, OcrUtilSup.init hands back a string through its listener, and
 * getTranslation posts it as the access token with the image and language pair as multipart parts,
 * then decodes the Base64 pasteImg into a bitmap. The fields for languages, photo, image and
 * display mode are shared by these callbacks and the click handlers, so picking new languages
 * reruns the whole flow on the stored photo. Every failure path ends in the same tip dialog, whose
 * confirm closes the screen.
 */
package com.rs.account.ben.ui.translate

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import app.dialog.ConfirmDialog
import ocr.support.OcrUtilSup
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.ToastUtils
import com.rs.account.ben.view.ZJAutoScannerView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class TranslationActivity : BaseActivity() {
    private var isLoad = false
    /**
     * Language codes sent as the from and to form fields; initView overwrites both from the intent
     * extras whenever an intent is present.
     */
    private var from = "auto"
    private var to = "en"
    /**
     * Labels shown in tv_form and tv_to; kept in step with from and to by initView and the
     * language dialog callback.
     */
    private var fromTxt = "自动检测"
    private var toTxt = "英语"
    /**
     * Photo source given to Glide and Luban; startTranslation dereferences it with !!, so it must
     * be non-null before that call.
     */
    private var photos: String? = null
    /**
     * Translated bitmap, or null after any failed or empty result; together with pasteImg it
     * decides whether the image click may toggle.
     */
    private var decodedByte: Bitmap? = null
    private var translationDialog: TranslationDialog? = null

    /**
     * Countdown that hides the switch tip; disposed before the toggle starts a new one and in
     * onDestroy.
     */
    private var progressDisposable: Disposable? = null
    /**
     * Display mode: 1 means the translated bitmap is on screen, 0 the original photo; the image
     * click handler reads and flips it.
     */
    private var type = 1

    /**
     * Base64 text of the translated image from the last response; reset to "" on every failure
     * path.
     */
    private var pasteImg: String? = null
    override fun initData() {

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_translation
    }

    /**
     * 显示切换提示，计时结束后隐藏
     */
    private fun downTime(type: Int) {
        // Stored so the image click handler knows which image is currently shown.
        this.type = type
        val switchTip = findViewById<TextView>(R.id.tv_qh)
        switchTip.visibility = View.VISIBLE
        if (this.type == 1) {
            findViewById<TextView>(R.id.tv_qh).text = "点击图片切换原图"
        } else {
            findViewById<TextView>(R.id.tv_qh).text = "点击图片切换译图"
        }
        // intervalRange(0, 4, 0, 1s) emits 0 to 3 at 0, 1, 2 and 3 seconds and then completes, so
        // the tip disappears about three seconds after it appears.
        progressDisposable = Flowable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { }
            .doOnComplete {
                findViewById<TextView>(R.id.tv_qh).visibility = View.GONE
            }
            .subscribe()

    }

    /**
     * Sends the token, form fields and image part through the service built by
     * RRRetrofitClient(3), then either shows the translated bitmap or falls back to the tip.
     */
    private fun getTranslation(accessToke: String, hashMap: HashMap<String, RequestBody>, multPart: MultipartBody.Part) {
        // Runs on the main thread, which alone may update the views below; Retrofit's suspend
        // call does its network work off it.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = RRRetrofitClient(3).getService()
                val response = apiService.getTranslation(
                    accessToke, hashMap, multPart
                )
                // Only code 0 with non-null data counts as success; every other response, like any
                // exception below, clears the image state and shows the tip.
                if (response.code == 0 && response.data != null) {
                    pasteImg = response.data.pasteImg
                    // A successful response without an image is handled exactly like a failure.
                    if (pasteImg.isNullOrEmpty()) {
                        decodedByte = null
                        pasteImg = ""
                        showTip()
                        return@launch
                    }
                    // On success the rescan button appears, while the close icon and scanning
                    // animation shown by startTranslation are hidden.
                    findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                    findViewById<ZJAutoScannerView>(R.id.scanner_view).visibility = View.GONE
                    ToastUtils.showShort("翻译成功")
                    // If the decoded bytes are not an image, decodeByteArray yields null, which
                    // leaves the toggle disabled because it requires decodedByte.
                    val decodedString = Base64.decode(pasteImg, Base64.DEFAULT)
                    decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                    // A photo load still pending in Glide would otherwise replace the translation.
                    Glide.with(this@TranslationActivity).clear(findViewById<ImageView>(R.id.iv_translation_content))
                    findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(decodedByte)
                    // Mode 1 because the translated bitmap was just put on screen.
                    downTime(1)
                } else {
                    decodedByte = null
                    pasteImg = ""
                    showTip()
                }
            } catch (e: Exception) {
                decodedByte = null
                pasteImg = ""
                showTip()
            }
        }

    }

    private var commonTipDialog: ConfirmDialog? = null
    /**
     * The dialog is built once and shared with the rescan handler, which changes its title and
     * text, so the listener, title and content are set again on every call.
     */
    private fun showBackTip() {
        if (commonTipDialog == null) {
            commonTipDialog = ConfirmDialog(
                this,
                "提示",
                "返回将放弃已拍摄页面，确认返回吗？"
            )
        }
        commonTipDialog!!.setConfirmListener(object : ConfirmDialog.ConfirmListener {
            override fun onClickConfrim() {
                // Confirming closes the screen, discarding the photo and any translation.
                finish()
            }
        })
        commonTipDialog!!.show()
        commonTipDialog!!.setTitleText("提示")
        commonTipDialog!!.setContentText("返回将放弃已拍摄页面，确认返回吗？")

    }

    private var commonTipDialogJS: ConfirmDialog? = null
    /**
     * Dialog is created once and reused; its confirm finishes the activity, so a failed
     * translation cannot be retried from this screen.
     */
    private fun showTip() {
        // A request can outlive the screen; a dialog shown on a closed screen would crash.
        if (isFinishing || isDestroyed) return
        if (commonTipDialogJS == null) {
            commonTipDialogJS = ConfirmDialog(
                this,
                "",
                "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确",
                false
            )
        }
        commonTipDialogJS!!.show()
        commonTipDialogJS!!.setConfirmListener(object :
            ConfirmDialog.ConfirmListener {
            override fun onClickConfrim() {
                finish()
            }

        })
    }

    /**
     * Back never closes the screen directly; the user must confirm first.
     */
    override fun onBackPressed() {
        showBackTip()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Pads the top bar for the status bar, which ImmersionBar then sets to light icons.
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        ImmersionBar.with(this).statusBarDarkFont(false).init()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            showBackTip()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showBackTip()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            showBackTip()
        }
        val intent = getIntent()
        if (intent != null) {
            photos = intent.getStringExtra("photos")
            from = intent.getStringExtra("from").toString()
            to = intent.getStringExtra("to").toString()
            fromTxt = intent.getStringExtra("fromTxt").toString()
            toTxt = intent.getStringExtra("toTxt").toString()
            findViewById<TextView>(R.id.tv_form).text = fromTxt
            findViewById<TextView>(R.id.tv_to).text = toTxt
        }
        // Translation starts at once only when a photo was passed; without one the language dialog
        // could still reach startTranslation.
        if (photos != null) {
            Glide.with(this).load(photos).into(findViewById<ImageView>(R.id.iv_translation_content))
            startTranslation()
        }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_agin_shoot),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    // Reuses the same dialog as showBackTip with its own title and text;
                    // confirming finishes the activity so the caller can shoot again.
                    if (commonTipDialog == null) {
                        commonTipDialog = ConfirmDialog(
                            this@TranslationActivity,
                            "重拍替换",
                            "重拍替换将删除当前图片，确定重拍吗？"
                        )
                    }
                    commonTipDialog!!.setConfirmListener(object : ConfirmDialog.ConfirmListener {
                        override fun onClickConfrim() {
                            finish()
                        }
                    })
                    commonTipDialog!!.show()
                    commonTipDialog!!.setTitleText("重拍替换")
                    commonTipDialog!!.setContentText("重拍替换将删除当前图片，确定重拍吗？")

                }
            })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_translation_content),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    // Toggling is allowed only after a translation produced both the Base64 text
                    // and a decoded bitmap.
                    if (!pasteImg.isNullOrEmpty() && decodedByte != null) {
                        // From mode 1 the original photo is loaded and mode becomes 0; from mode 0
                        // any Glide load is cleared, the bitmap restored and mode becomes 1.
                        if (type == 1) {
                            if (photos != null) {
                                Glide.with(this@TranslationActivity).load(photos!!)
                                    .into(findViewById<ImageView>(R.id.iv_translation_content))
                            }
                            type = 0
                        } else {
                            Glide.with(this@TranslationActivity).clear(findViewById<ImageView>(R.id.iv_translation_content))
                            findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(
                                decodedByte
                            )
                            type = 1
                        }
                        // Disposes the running countdown so an older timer cannot hide the new tip
                        // early.
                        progressDisposable?.dispose()
                        downTime(type)
                    }

                }
            })

        RxUtils.doubleClick(
            findViewById<RelativeLayout>(
                R.id.ly_translation
            ), object : RxUtils.OnEvent {
                override fun onEventClick() {
                    // Dialog is created once; its listener is replaced each time it opens.
                    if (translationDialog == null) {
                        translationDialog = TranslationDialog(this@TranslationActivity)
                    }
                    translationDialog!!.showDialog(supportFragmentManager)
                    translationDialog!!.setOnSelectButtonListener(object :
                        TranslationDialog.OnSelectContentListener {
                        override fun sure(
                            mfrom: String,
                            mto: String,
                            mfromTxt: String,
                            mtoTxt: String,
                        ) {
                            // Stores the chosen pair before rerunning, because startTranslation
                            // reads from and to when building the form fields.
                            from = mfrom
                            to = mto
                            fromTxt = mfromTxt
                            toTxt = mtoTxt
                            findViewById<TextView>(R.id.tv_form).text = mfromTxt
                            findViewById<TextView>(R.id.tv_to).text = mtoTxt
                            startTranslation()
                        }
                    })


                }
            })


    }

    /**
     * Resets the screen to its scanning state: close icon and scanner visible with empty text,
     * rescan button hidden.
     */
    fun startTranslation() {
        findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        findViewById<ZJAutoScannerView>(R.id.scanner_view).setText("")
        findViewById<ZJAutoScannerView>(R.id.scanner_view).visibility = View.VISIBLE
        // 先压缩图片，再获取识别结果并提交翻译
        Luban.with(this)
            .load(photos!!)
            .ignoreBy(100)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                // Receives the compressed file, which becomes the image part of the request.
                override fun onSuccess(file: File) {
                    OcrUtilSup.init(
                        this@TranslationActivity,
                        object : OcrUtilSup.TokenListener {
                            override fun onResult(result: String?) {
                                // Every form field is sent as its own text part; v and paste are
                                // fixed values.
                                val map = HashMap<String, RequestBody>()
                                map["from"] = getMutil(from)
                                map["to"] = getMutil(to)
                                map["v"] = getMutil("3")
                                map["paste"] = getMutil("1")

                                // With no token the request is never sent; the tip is shown instead.
                                if (result.isNullOrEmpty()) {
                                    onError(result)
                                    return
                                }
                                getTranslation(
                                    result,
                                    map,
                                    getMultPart(file, "image")
                                )
                            }

                            override fun onError(error: String?) {
                                // Called on an IO thread.
                                runOnUiThread { showTip() }
                            }
                        })
                }

                // A compression failure skips the request entirely and shows the tip.
                override fun onError(e: Throwable) {
                    showTip()
                }

            })
            .launch()
    }

    /**
     * Wraps the file as a form-data part named by params, carrying the file's own name.
     */
    fun getMultPart(file: File, params: String): MultipartBody.Part {
        val reqFile: RequestBody = RequestBody.create("File".toMediaTypeOrNull(), file)
        return MultipartBody.Part.createFormData(params, file.name, reqFile)
    }

    /**
     * Turns a plain string into a request body for one multipart text field.
     */
    fun getMutil(value: String): RequestBody {
        return RequestBody.create("multipart/form-data".toMediaTypeOrNull(), value)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its completion does not touch views after the screen is
        // destroyed.
        progressDisposable?.dispose()
    }


}
