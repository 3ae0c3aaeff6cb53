package com.rs.account.ben.ui.home.setting

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import app.login.verify.UserSession
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.backend.BackendStub
import com.rs.account.ben.bean.RRUserBean
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.SPUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** What the settings-area tests share: the backend stand-in, a bounded wait, and a logged-in user. */
object SettingsKit {
    /**
     * Set by start(). Any use before then throws.
     */
    lateinit var stub: BackendStub

    fun start() {
        // pointAppHere makes the app's API client call this backend.
        stub = BackendStub.start().pointAppHere()
    }

    fun stop() = stub.stop()

    /** Gives the device a network with internet access (Robolectric's default network has none). */
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Idles the main looper until [done] holds (at most about 5 s); returns whether it did. */
    fun waitFor(done: () -> Boolean): Boolean {
        // 250 rounds with a 20 ms sleep each, about 5 s plus the time spent idling.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        // One last check after the final sleep.
        return done()
    }

    /** Taps [view] a little over a second after the last tap, past RxUtils' double-tap guard. */
    fun tap(view: View) {
        // 1100 ms of looper time, not wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        view.performClick()
    }

    /** Creates (or signs in) [phone]'s user on the backend and stores the login as the app does. */
    fun login(phone: String): RRUserBean = runBlocking(Dispatchers.IO) {
        val api = RRRetrofitClient(1).service
        api.getSMS(mapOf("phoneNumber" to phone))
        // The code has to be requested first. lastSmsCode is null for a phone that was never sent
        // an SMS.
        val user = api.login(mapOf("phoneNumber" to phone, "code" to stub.lastSmsCode(phone))).data
        // The token, the phone and the session user are stored in the three places the app reads
        // them.
        SPUtils.getInstance().put("token", user.token)
        MmkvUtil.set("phone", phone)
        UserSession.getInstance().user = user
        user
    }
}
