/*
 * Shows a consent dialog whose text holds two tappable links and an agree and a cancel button, and
 * reports the user's choice through AgreementCallBack. Each link logs a MobclickAgent event and
 * then opens a page through Helper, which hands RRWebHelper a key and a title. The companion's
 * showAgreementDialog sets the callback and owner activity before showing, and onCreate must have
 * run before initView can find the views. The back key finishes the owner activity, and taps
 * outside the dialog are ignored.
 */
package com.rs.account.ben.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.rs.account.ben.R
import com.rs.account.ben.ui.wb.RRWebHelper
import com.rs.account.ben.util.SpanUtils
import com.umeng.analytics.MobclickAgent

class RRAgreementDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    private fun initView() {
        // A transparent highlight stops a tapped link from leaving a colored block behind its
        // text.
        findViewById<TextView>(R.id.tv_agreement).highlightColor = Color.TRANSPARENT
        SpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
            .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
            .append("《隐私政策》")
            .setForegroundColor(Color.parseColor("#48C9E6")).setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MobclickAgent.onEvent(context, "privacy")
                    Helper.showPrivacy(context)
                }

                // Re-applies the color and the underline after the default ClickableSpan styling,
                // so the link's look does not depend on the TextView's own link color.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("和").append("《用户服务协议》").setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MobclickAgent.onEvent(context, "user_agreement")
                    Helper.showAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。").create()
        // Cancel only reports onDelay and leaves the dialog showing, so the callback decides what
        // happens next. mCallBack must be non-null by the time either button is tapped.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mCallBack!!.onDelay()
            }
        })
        findViewById<TextView>(R.id.tv_agree).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The callback runs while the dialog is still showing, and dismiss follows.
                mCallBack!!.onAgree()
                dismiss()
            }
        })
    }

    var mCallBack: AgreementCallBack? = null

    /**
     * The keys passed here, user_agreement and privacy_agreement, are the same names
     * SplashActivityZs stores fetched URLs under.
     */
    object Helper {
        fun showAgreement(context: Context) {
            RRWebHelper.showWeb(
                context,
                "user_agreement",
                "用户协议",
                1
            )
        }

        fun showPrivacy(context: Context) {
            RRWebHelper.showWeb(
                context,
                "privacy_agreement",
                "隐私协议",
                1
            )
        }
    }

    interface AgreementCallBack {
        fun onAgree()
        fun onDelay()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, and initView needs the content
        // view set so its findViewById calls succeed.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.rr_user_agreement_dialog)
        setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout's own background show, and the window
        // spans the full width.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        initView()
    }

    /**
     * Returns true for every key, so all key presses are swallowed. Back finishes the owner
     * activity, if one was set, instead of dismissing the dialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ownerActivity != null) {
                ownerActivity!!.finish()
            }
        }
        return true
    }

    fun setCallBack(callBack: AgreementCallBack?) {
        this.mCallBack = callBack
    }

    companion object {
        fun showAgreementDialog(activity: Activity?, callBack: AgreementCallBack?) {
            // A null activity shows nothing, and the callback is never called.
            val dialog = if (activity != null) RRAgreementDialog(activity) else null
            if (dialog != null) {
                dialog.setCallBack(callBack)
                // Setting the owner activity lets onKeyDown finish that activity on back.
                dialog.setOwnerActivity(activity!!)
                dialog.show()
            }
        }
    }
}
