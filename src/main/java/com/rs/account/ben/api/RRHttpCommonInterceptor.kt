package com.rs.account.ben.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's common headers (brand, reqtime, reqAppSource, appver, reqimei, token, channel) to
 * every request. Each entry is set with header() (replacing any header of the same name) from the
 * value's toString(); an explicit @HeaderMap value of the request itself wins over these.
 */
class RRHttpCommonInterceptor(private val headers: Map<String, Any>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        for ((name, value) in headers) {
            // Only headers the request lacks are added, so a value already on the request is kept.
            if (request.header(name) == null) {
                builder.header(name, value.toString())
            }
        }
        // Only the copy built here carries the headers; the original request object is left as it
        // was.
        return chain.proceed(builder.build())
    }
}
