package com.rs.account.ben.api

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * The cookie jar of the app's Retrofit clients: keeps cookies in memory, per host, for the life of
 * the process (a newer cookie with the same name, domain and path replaces the older one; expired
 * cookies are dropped).
 */
object RRCookieClass {
    /**
     * Keyed by exact host. Only cookies received from a host are ever sent back to that host.
     */
    private val store = HashMap<String, MutableList<Cookie>>()

    private val jar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            synchronized(store) {
                val list = store.getOrPut(url.host) { ArrayList() }
                for (cookie in cookies) {
                    // Keeps one cookie per name, domain and path. Within one response, the later
                    // cookie wins.
                    list.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
                    list.add(cookie)
                }
            }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val now = System.currentTimeMillis()
            synchronized(store) {
                val list = store[url.host] ?: return emptyList()
                // OkHttp gives cookies without an expiry a far-future expiresAt, so only cookies
                // with a past expiry are dropped.
                list.removeAll { it.expiresAt < now }
                // matches() applies the domain, path and secure rules. filter returns a new list,
                // so later saves do not change it.
                return list.filter { it.matches(url) }
            }
        }
    }

    fun getCookieJar(): CookieJar = jar
}
