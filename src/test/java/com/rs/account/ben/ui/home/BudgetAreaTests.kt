package com.rs.account.ben.ui.home

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import app.login.verify.UserSession
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.rs.account.ben.backend.BackendStub
import com.rs.account.ben.bean.RRUserBean
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.SPUtils
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Test support of the budget, search and reminder tests: sign-in through the stand-in, bills, waiting. */
internal object BudgetAreaTests {
    /**
     * One client is shared by all the calls this object makes.
     */
    private val http = OkHttpClient()
    private val gson = Gson()

    private fun call(stub: BackendStub, path: String, token: String, body: okhttp3.RequestBody): JsonObject {
        // The token travels in a header; the sign-in calls send one before any token exists.
        val request = Request.Builder().url(stub.baseUrl() + "ntyyap/agmbrv/" + path).header("token", token).post(body).build()
        // use closes the response; body!! fails the test on a response without a body.
        http.newCall(request).execute().use { return gson.fromJson(it.body!!.string(), JsonObject::class.java) }
    }

    /** Signs [phone] in by SMS code and stores the login as the app does; returns the token. */
    fun login(stub: BackendStub, phone: String): String {
        call(stub, "user/sendAuthSms.json", "", FormBody.Builder().add("phoneNumber", phone).build())
        // The code the backend recorded for this phone is sent back, so sign-in needs no SMS.
        val form = FormBody.Builder().add("phoneNumber", phone).add("code", stub.lastSmsCode(phone)).build()
        val user = gson.fromJson(call(stub, "user/phoneLoginAccount.json", "", form).get("data"), RRUserBean::class.java)
        SPUtils.getInstance().put("token", user.token)
        MmkvUtil.set("phone", user.phoneNumber)
        UserSession.getInstance().setUser(user)
        return user.token
    }

    /** Sends [json] to [path] as the signed-in user; asserts success. */
    fun postJson(stub: BackendStub, token: String, path: String, json: String) {
        val reply = call(stub, path, token, json.toRequestBody("application/json".toMediaType()))
        // Fails with the whole reply as the message unless its code is 200.
        assertTrue(reply.toString(), reply.get("code").asInt == 200)
    }

    /** Saves expense bills (name to amount) on [date] ("yyyy-MM-dd"). */
    fun addExpenses(stub: BackendStub, token: String, date: String, vararg bills: Pair<String, String>) {
        // Name, amount and date go into the JSON as given, so names and dates must hold no quotes
        // and amounts must be numbers. For example ("餐饮", "15") gives
        // {"billName":"餐饮","billAmount":15,...}.
        val list = bills.joinToString(",") { (name, amount) ->
            """{"billName":"$name","billAmount":$amount,"billDate":"$date","billType":2,"remarks":""}"""
        }
        postJson(stub, token, "user/accountBooks/batchCreate.json", """{"userAccountBooks":[$list]}""")
    }

    /** Gives the device a network with internet access (isInternetAvailable). */
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Set on the active network, which is the one isInternetAvailable looks at.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Idles the main looper until [done] holds (at most 5 s). */
    fun waitFor(what: String, done: () -> Boolean) {
        // A wall-clock deadline of 5000 ms; the looper is idled on every 20 ms pass.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Measures and lays out [root] at a phone's size, so list rows exist. */
    fun layout(root: View) {
        // Exact 1080 x 2200 specs, so wrap-content lists get a real height and create their rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2200)
    }
}
