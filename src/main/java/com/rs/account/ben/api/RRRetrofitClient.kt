/*
 * Supplies one lazily built RRApiService per instance, whose client also carries the shared cookie
 * jar.
 */
package com.rs.account.ben.api

import okhttp3.OkHttpClient

class RRRetrofitClient(hostType: Int) : RRBaseRetrofitClient() {
    @get:JvmName("serviceInstance")
    val service: RRApiService by lazy {
        // Runs only on first access.
        getService(RRApiService::class.java, hostType)
    }


    /** The same client as [service], in call form. */
    fun getService(): RRApiService = service

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.cookieJar(RRCookieClass.getCookieJar())
    }
}
