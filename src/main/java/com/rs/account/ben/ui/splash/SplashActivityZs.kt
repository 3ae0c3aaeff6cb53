/*
 * Splash screen that starts a background fetch of agreement URLs and then either goes on at once,
 * if consent was already given, or shows RRAgreementDialog. When the user agrees, consent is
 * stored, the third-party SDKs are set up and next() runs. next() posts mGoMainTask after a 4
 * second delay, which opens MainActivity and closes the splash. onDestroy clears pending Handler
 * work, so the task cannot fire after the screen is gone.
 */
package com.rs.account.ben.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import ui.agreement.AgreementStore
import app.dialog.PlainDialog2
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.app.RRMyApplication
import com.rs.account.ben.ui.MainActivity
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.MmkvUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivityZs : BaseActivity() {

    private var mHandler = Handler()

    private var premissDia: PlainDialog2? = null

    /**
     * Runs fire-and-forget on the IO dispatcher, and the consent check does not wait for it. Any
     * exception is silently dropped. Protocol types 1, 2, 7 and 8 are stored under their MMKV keys
     * and other types are ignored. If two entries share a type, for example two of type 1, the
     * later URL overwrites the earlier one.
     */
    private fun getAgreementList() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = RRRetrofitClient(1).getService().getAgreementConfig()
                if (result.code == 200 && result.data != null) {
                    for (entry in result.data) {
                        if (entry?.protocolType != null && entry.protocolType == 1) {
                            MmkvUtil.set("privacy_agreement", entry.protocolUrl)
                        }
                        if (entry?.protocolType != null && entry.protocolType == 2) {
                            MmkvUtil.set("user_agreement", entry.protocolUrl)
                        }
                        if (entry?.protocolType != null && entry.protocolType == 7) {
                            MmkvUtil.set("sdk_list_agreement", entry.protocolUrl)
                        }
                        if (entry?.protocolType != null && entry.protocolType == 8) {
                            MmkvUtil.set("detailed_list_agreement", entry.protocolUrl)
                        }
                    }
                }

            } catch (e: Exception) {
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_splash_new
    }

    override fun initView(savedInstanceState: Bundle?) {
        getAgreementList()
        if (AgreementStore.isAgreed()) {
            next()
        } else {
            RRAgreementDialog.showAgreementDialog(this, object : RRAgreementDialog.AgreementCallBack {
                override fun onAgree() {
                    AgreementStore.setAgreed(true)
                    (RRMyApplication.CONTEXT as RRMyApplication).initThridSdk()
                    next()
                }

                override fun onDelay() {
                    finish()
                }
            })
        }

    }

    fun next() {
        if (premissDia != null) {
            premissDia!!.dismiss()
        }
        // Delays the jump to MainActivity by 4000 ms.
        mHandler.postDelayed(mGoMainTask, 4000L)
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // The null token removes every pending callback, including mGoMainTask.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Swallows back so the splash cannot be left during the delay.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * This initializer runs at construction, before any lifecycle callback, so the Runnable
     * already exists when next() posts it.
     */
    private val mGoMainTask = Runnable {
        toHome()
    }

    fun toHome() {
        val intent = Intent(this, MainActivity::class.java)
        // Sends type = 1 with CLEAR_TOP, and the following finish() keeps the splash out of the
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("type", 1)
        startActivity(intent)
        finish()
    }
}
