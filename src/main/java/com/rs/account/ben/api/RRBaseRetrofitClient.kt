/*
 * Builds Retrofit services on an OkHttp client that adds a shared header map, logs requests at
 * basic level and buffers each response body. getService drives the flow: it calls getClient,
 * which fills the header map from device, app and stored values. getClient then adds the
 * interceptors and timeouts and lets the subclass adjust the builder before building. Each
 * getService call builds a new client and Retrofit instance.
 */
package com.rs.account.ben.api

import android.annotation.SuppressLint
import com.rs.account.ben.app.RRMyApplication
import com.rs.account.ben.util.AppUtils
import com.rs.account.ben.util.ChannelUtil
import com.rs.account.ben.util.DeviceUtils
import com.rs.account.ben.util.SPUtils
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class RRBaseRetrofitClient {
    companion object {
        /**
         * Used in seconds for both the connect and read timeouts.
         */
        const val TIME_OUT: Int = 15
    }


    // Reads the response body and rebuilds the response with a fresh copy of it
    @SuppressLint("BinaryOperationInTimber")
    val mLoggingInterceptor = Interceptor { chain ->
        val request: Request = chain.request()
        val t1 = System.nanoTime()
        val response: Response = chain.proceed(chain.request())
        val t2 = System.nanoTime()
        val responseBody = response.body
        val contentType: MediaType? = responseBody?.contentType()
        // string() consumes the body stream, so the response is rebuilt from the read text with
        // the original content type; a null body stays null.
        val string = response.body?.string()
        response.newBuilder().body(
                if (null != string) string.toResponseBody(contentType)
                else null
            ).build()
    }


    private fun getClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BASIC
        // Application interceptors run in the order added, so the header interceptor sees the
        // request first and mLoggingInterceptor sits nearest the network call.
        builder.addInterceptor(RRHttpCommonInterceptor(getCommonHeadParams()))
        builder.addInterceptor(logging)
        builder.addInterceptor(mLoggingInterceptor)
        //设置超时时长

        builder.connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        builder.readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        // Called after the defaults are set, so a subclass can add to or override them before the
        // client is built.
        handleBuilder(builder)
        return builder.build()

    }

    open fun getCommonHeadParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        val brand: String = DeviceUtils.getManufacturer().lowercase(Locale.getDefault())
        // Captured once, when getClient builds the map, and not on each request.
        val reqtime: Long = System.currentTimeMillis()
        val appverStr: String = AppUtils.getAppVersionName()
        // Dots are stripped and the rest parsed, so 1.2.3 becomes 123; any other non-digit text
        // throws NumberFormatException.
        val appver: Int = Integer.parseInt(appverStr.replace(".", ""))

        map.put("brand", brand)
        map.put("reqtime", reqtime)
        map.put("reqAppSource", "ybjz")
        map.put("appver", appver)
        map.put("reqimei", "")

        val token = SPUtils.getInstance().getString("token")
        map.put("token", token)
        val channel = ChannelUtil.getChannel(RRMyApplication.CONTEXT)
        map.put("channel", channel)
        return map
    }

    fun <S> getService(serviceClass: Class<S>, hostType: Int): S {
        val builder = Retrofit.Builder()
        builder.client(getClient())
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.baseUrl(getHost(hostType))
        val retrofit = builder.build()
        return retrofit.create(serviceClass)
    }


    abstract fun handleBuilder(builder: OkHttpClient.Builder)
}
