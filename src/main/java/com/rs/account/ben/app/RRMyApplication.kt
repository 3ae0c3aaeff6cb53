/*
 * Prepares each app process. attachBaseContext installs MultiDex. onCreate then sets the global
 * CONTEXT and MMKV, and on Android 9+ it gives every process named differently from the package
 * its own WebView data directory. Only the process named PROCESSNAME goes on to start Koin, the
 * sound player, the notification and activity tracking, and at launch it calls initThridSdk only
 * when AgreementStore reports consent. getProcessName supplies the name both checks compare
 * against, and the class listens to its own activity lifecycle, acting only on resume.
 */
package com.rs.account.ben.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.multidex.MultiDex
import app.sound.SoundPlayer
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.RequestCallback
import cn.jpush.android.api.JPushInterface
import com.rs.account.ben.service.RRFrontNotify
import com.rs.account.ben.util.ActivityUtil
import com.rs.account.ben.util.ChannelUtil
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import ui.agreement.AgreementStore

open class RRMyApplication : Application(), Application.ActivityLifecycleCallbacks {

    //包名
    val PROCESSNAME = "com.rs.account.ben"

    //全局context
    companion object {
        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns
         * it.
         */
        var CONTEXT: Context by Delegates.notNull()

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This runs before onCreate, so classes in secondary dex files can be loaded on older
        // runtimes before any SDK starts.
        MultiDex.install(base)
    }


    override fun onCreate() {
        super.onCreate()

        //java全局唯一的上下文
        CONTEXT = applicationContext

        //初始化mmkv进程
        MMKV.initialize(this)

        //如果android 9 以上 且 不是同一进程   先初始化webview setDataDirectorySuffix没有对应的crash
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            // From Android 9 one WebView data directory cannot be shared by two processes, so each
            // non-main process uses its own name as the suffix while the main process keeps the
            // default.
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName!!)
            }
        }

        // TextUtils.equals accepts null, so a process name that could not be read just fails the
        // match and skips this setup.
        if (TextUtils.equals(PROCESSNAME, getProcessName(this))) {
            // 只在 com.rs.account.ben 该进程内初始化

            startKoin {
                //引用模块
                androidLogger(Level.INFO)
                androidContext(this@RRMyApplication)
                modules(appModule)
            }

            //初始化音频
            SoundPlayer.init(this)
            //展示通知
            RRFrontNotify.showNotification(this)

            // The class is its own callback, so every activity's lifecycle reaches the overrides
            // below.
            registerActivityLifecycleCallbacks(this)

            // Without stored consent the third-party SDKs stay uninitialised at launch, and
            // initThridSdk has to be called separately later.
            if(AgreementStore.isAgreed()){
                //同意协议再初始化
                initThridSdk()
            }


        }

    }
    fun initThridSdk(){
        //友盟统计
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(this@RRMyApplication))
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(this@RRMyApplication), UMConfigure.DEVICE_TYPE_PHONE, "")
        //页面集成 - 设为自动采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        JPushInterface.init(this)
        // The callback only logs the result code and message, so a failed verification init does
        // not stop startup.
        JVerificationInterface.init(this, 7000, object : RequestCallback<String> {
            override fun onResult(code: Int, message: String?) {
                Log.d("JVerificationInterface", "code = $code msg = $message")
            }
        })
    }

    /**
     * 获取当前进程名称
     */
    private fun getProcessName(context: Context): String? {
        // Reads the process name from /proc/self/cmdline, which is NUL-padded, hence the trim of
        // characters up to space; returns null if reading fails. API 28+ has the platform's own name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        return try {
            val cmdLineReader = BufferedReader(
                FileReader(
                    File("/proc/self/cmdline")
                )
            )
            // use closes the reader even if readLine throws. An empty file yields a null line,
            // which fails on trim, lands in the catch and returns null.
            cmdLineReader.use { it.readLine() }
                .trim { it <= ' ' }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * Activities are recorded on resume, not on creation, and no callback here removes them when
     * they are destroyed.
     */
    override fun onActivityResumed(activity: Activity) {
        ActivityUtil.getInstance().addActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
