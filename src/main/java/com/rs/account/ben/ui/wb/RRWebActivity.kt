/*
 * Shows an agreement page or a given address in an in-app WebView, chosen by the url, title and
 * type extras passed to the activity. onCreate sets the layout and status bar. initData then
 * copies the extras into mUrl, mInitTitle and mType and calls initViewsAndEvents, which configures
 * the WebView before any page loads. For type 0 it always fetches the agreement list, stores each
 * agreement address in MmkvUtil under its key, then lets loadWebView pick the stored address for
 * mUrl. Type 1 uses a stored address directly and fetches only when none is stored, and any other
 * type loads mUrl as given.
 */
package com.rs.account.ben.ui.wb

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.net.http.SslError
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.rs.account.ben.R
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.StatusBarUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RRWebActivity : AppCompatActivity() {

    private var mUrl: String? = null
    private var mInitTitle: String? = null
    private var mType = 0  //0 加载协议列表 1:根据协议类型 加载url


    /**
     * A non-empty mInitTitle always wins over the page's own title, and it is applied again each
     * time a page reports a title. The page title shows only when no title was passed in.
     */
    val webChomrClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            if (mInitTitle.isNullOrEmpty()) {
                tvTitle.text = title
            } else {
                tvTitle.text = mInitTitle
            }
        }
    }

    private fun loadWebView() {
        when (mUrl) {
            "user_agreement" -> {
                if (MmkvUtil.getString("user_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("user_agreement"))
                }
            }

            "privacy_agreement" -> {
                if (MmkvUtil.getString("privacy_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("privacy_agreement"))
                }
            }

            "detailed_list_agreement" -> {
                if (MmkvUtil.getString("detailed_list_agreement").isNullOrEmpty()) {
                    // 说明没有存储过
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("detailed_list_agreement"))
                }
            }

            "sdk_list_agreement" -> {
                if (MmkvUtil.getString("sdk_list_agreement").isNullOrEmpty()) {
                    // 说明没有存储过
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("sdk_list_agreement"))
                }
            }

            else -> {
                findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
            }

        }

    }

    /**
     * loadWebView runs after the request whether it succeeded, returned a code other than 200 or
     * threw. So a page load is always attempted with whatever is stored at that point.
     */
    private fun getAgreementList() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val agreementResponse = RRRetrofitClient(1).getService().getAgreementConfig()
                if (agreementResponse.code == 200) {

                    if (agreementResponse.data != null) {
                        // Protocol types map to keys as follows: 1 to privacy_agreement, 2 to
                        // user_agreement, 7 to sdk_list_agreement and 8 to
                        // detailed_list_agreement; other types are skipped. If two entries share a
                        // type, the later one wins: entries [type 2 url A, type 2 url B] leave B
                        // under user_agreement.
                        for (k in agreementResponse.data.indices) {
                            if (agreementResponse.data[k]?.protocolType == 1) {
                                // 隐私协议
                                MmkvUtil.set("privacy_agreement", agreementResponse.data[k].protocolUrl)
                            }
                            if (agreementResponse.data[k]?.protocolType == 2) {
                                //用户使用协议
                                MmkvUtil.set("user_agreement", agreementResponse.data[k].protocolUrl)
                            }

                            if (agreementResponse.data[k]?.protocolType == 7) {
                                //SDK列表
                                MmkvUtil.set("sdk_list_agreement", agreementResponse.data[k].protocolUrl)
                            }
                            if (agreementResponse.data[k]?.protocolType == 8) {
                                //个人信息收集明细
                                MmkvUtil.set("detailed_list_agreement", agreementResponse.data[k].protocolUrl)
                            }
                        }
                    }
                }
                loadWebView()
            } catch (e: Exception) {
                loadWebView()
            }
        }

    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        // These settings are applied before any loadUrl call in initViewsAndEvents, so the first
        // page already runs with JavaScript and DOM storage enabled.
        val webSettings: WebSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).setWebViewClient(webClien)
        findViewById<WebView>(R.id.webView).setWebChromeClient(webChomrClient)

        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even a stale one, and
        // goes to the network only when there is none.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        webSettings.setSupportZoom(true)
        webSettings.setUseWideViewPort(true)
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings.setDisplayZoomControls(true)
        webSettings.setDefaultFontSize(12)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web content follows the app's debuggable flag: it is on in
            // debuggable builds and off otherwise.
            WebView.setWebContentsDebuggingEnabled(0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        }
        // Exposes this activity object to page scripts under the name android.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
    }


    val webClien: WebViewClient = object : WebViewClient() {
        // Any certificate error cancels the load rather than proceeding with it.
        override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
            sslErrorHandler?.cancel()
        }
    }

    private fun initData() {
        val extras: Bundle? = intent.extras
        if (extras != null) {
            getBundleExtras(extras)
        }
        initViewsAndEvents()
    }


    fun getBundleExtras(extras: Bundle) {
        // Missing extras fall back to an empty url, an empty title and type 0. An empty title lets
        // the page's own title show.
        this.mUrl = extras.getString(RRWebHelper.ARG_URL, "")
        this.mInitTitle = extras.getString(RRWebHelper.ARG_TITLE, "")
        this.mType = extras.getInt(RRWebHelper.ARG_TYPE, 0)
    }

    fun initImmersionBar() {
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)  //设置状态栏暗黑模式
            statusBarColor(R.color.white)  //设置状态栏颜色
            init()
        }
    }

    fun initLisenter() {
        // 返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }
    

    fun initViewsAndEvents() {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
        // The WebView must be configured before the type branch below, because every branch may
        // call loadUrl straight away.
        initWebView()
        if (mType == 0) {
            //加载协议列表
            getAgreementList()
        } else if (mType == 1) {
            // Under type 1, a key not listed here matches no branch, so nothing is loaded and no
            // fetch is made.
            when (mUrl) {
                "user_agreement" -> {
                    if (MmkvUtil.getString("user_agreement").isNullOrEmpty()) {
                        // 这里说明没有存储过
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("user_agreement"))
                    }
                }

                "privacy_agreement" -> {
                    if (MmkvUtil.getString("privacy_agreement").isNullOrEmpty()) {
                        // 这里说明没有存储过
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("privacy_agreement"))
                    }
                }

                "detailed_list_agreement" -> {
                    if (MmkvUtil.getString("detailed_list_agreement").isNullOrEmpty()) {
                        // 这里说明没有存储过
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("detailed_list_agreement"))
                    }
                }

                "sdk_list_agreement" -> {
                    if (MmkvUtil.getString("sdk_list_agreement").isNullOrEmpty()) {
                        // 这里说明没有存储过
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtil.getString("sdk_list_agreement"))
                    }
                }
            }
        } else {
            //其他类型直接加载传入的 url
            mUrl?.let { findViewById<WebView>(R.id.webView)?.loadUrl(it) }
        }

        // The back button listener is attached only after loading has started or a fetch has been
        // launched.
        initLisenter()

    }

    override fun finish() {
        super.finish()
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
            // Portrait orientation is forced, and any exception from the request is ignored so
            // that creation continues.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (e: Exception) {
        }

        initImmersionBar()
        // initData must follow setContentView, since every later step looks up views in this
        // layout.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is cleared and destroyed after the superclass has run, and any exception
        // from the lookup or teardown is swallowed.
        try {
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        } catch (e: Exception) {
        }
    }


    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        // Back closes the screen instead of stepping back through the WebView history. The key
        // event is still passed on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK ){
            finish()
        }
        return super.onKeyDown(keyCode, keyEvent)
    }


    private fun setLayoutId(): Int {
        return R.layout.rs_activity_result_web
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers resumes JavaScript timers for every WebView in the process, not only this
        // one.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()

    }


}
