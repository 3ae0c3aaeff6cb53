/*
 * Fetches an access token in the background by sending client-credential parameters through the
 * Retrofit client built with argument 3. It then reads access_token from the reply and passes it,
 * or the error text, to the optional listener.
 */
package ocr.support

import android.content.Context
import android.util.Log
import ui.agreement.AgreementStore
import com.google.gson.Gson
import com.rs.account.ben.api.RRRetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

object OcrUtilSup {

    fun init(context: Context?, tokenListener: TokenListener?) {
        // Creates a new IO scope on each call, so the request runs off the main thread. Listener
        // callbacks also arrive on that IO thread, so UI code must switch threads itself.
        val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            try {
                val map: MutableMap<String, Any?> = HashMap<String, Any?>()
                map.put("grant_type", "client_credentials")
                map.put("client_id", "YOUR_CLIENT_ID")
                map.put("client_secret", "YOUR_CLIENT_SECRET")
                val token = RRRetrofitClient(3).service.getAcessToken(map)
                // The reply is serialized back to JSON with Gson and then read with JSONObject. If
                // access_token is missing, JSONException is thrown and the catch reports it
                // through onError.
                val json: String = Gson().toJson(token)
                val jsonObject = JSONObject(json)
                val accessToken = jsonObject.getString("access_token")
                if (accessToken.isNotEmpty()) {
                    Log.e("AK，SK方式获取token成功", "信息")
                    AgreementStore.setTokenValid(true)
                    tokenListener?.onResult(accessToken)
                } else {
                    tokenListener?.onError(json)
                }
            } catch (e: Exception) {
                tokenListener?.onError(e.toString())
            }
        }
    }


    interface TokenListener {
        fun onResult(result: String?)

        fun onError(error: String?)
    }
}
