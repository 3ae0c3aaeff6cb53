package com.rs.account.ben.ui.wb

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.rs.account.ben.R
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.StatusBarUtil

class RROtherH5Activity : BaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_other_h5
    /**
     * Left empty because all view setup runs from initData, once the extras have been read.
     */
    override fun initView(savedInstanceState: Bundle?) {
    }

    var mUrl: String? = null
    var mInitTitle: String? = null

    /**
     * The extras must be read first, because initViewsAndEvents uses mUrl and mInitTitle to decide
     * what to load and show.
     */
    override fun initData() {
        val extras = intent.extras
        if (extras != null) {
            getBundleExtras(extras)
        }
        initViewsAndEvents()
    }

    fun getBundleExtras(extras: Bundle) {
        // A missing key gives an empty string, so initViewsAndEvents then skips loading a page or
        // setting the title.
        mUrl = extras.getString("url", "")
        mInitTitle = extras.getString("title", "")
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = webClien
        findViewById<WebView>(R.id.webView).webChromeClient = webChomrClient
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Cached content is used whenever it exists, even if expired, and the network is used only
        // on a cache miss.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.setSupportZoom(true)
        webSettings.useWideViewPort = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.displayZoomControls = true
        webSettings.defaultFontSize = 12

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is turned on only when the app is built with the
            // debuggable flag.
            WebView.setWebContentsDebuggingEnabled(0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Exposes this activity to page scripts under the name "android", only on API 17 and
            // above.
            findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
        }
    }

    var redirect_url: String? = null
    var isLoad = false
    val webChomrClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }
    }
    val webClien = object : WebViewClient() {
        // Returning true stops the WebView from loading the URL itself. Returning false lets it
        // load the URL as normal.
        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            try {
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                }
            } catch (e: Exception) {
            }
            return false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            // Cancelling stops the load for any certificate error rather than showing the page.
            handler.cancel()
        }
    }

    fun initViewsAndEvents() {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, false)
        initWebView()
        if (!TextUtils.isEmpty(mUrl)) {
            findViewById<WebView>(R.id.webView)!!.loadUrl(mUrl!!)
        }
        if (!TextUtils.isEmpty(mInitTitle)) {
            findViewById<TextView>(R.id.tv_title).text = mInitTitle
        }
        initLisenter()
    }

    fun initLisenter() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }


    /**
     * 判断当前手机是否安装了微信
     */
    fun isWeixinAvilible(context: Context): Boolean {
        //获取packagemanager
        val packageManager = context.packageManager
        //获取所有已安装程序的包信息
        val pinfo = packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            // Scans every installed package and stops at the first exact package-name match.
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Child views are removed before destroy. Any exception, such as a missing view, is
            // swallowed.
            findViewById<WebView>(R.id.webView)!!.removeAllViews()
            findViewById<WebView>(R.id.webView)!!.destroy()
        } catch (e: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers resumes JavaScript timers for every WebView in the process, not only this
        // one.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
        // When redirect_url is non-empty, the page is reloaded from it on every resume, including
        // the first one after creation.
        if (!TextUtils.isEmpty(redirect_url)) {
            findViewById<WebView>(R.id.webView).loadUrl(redirect_url!!)
        }
    }
}
