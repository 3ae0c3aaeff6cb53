package com.rs.account.ben.util

import android.content.Context
import android.content.pm.PackageManager

/** The distribution channel the build was packaged for. */
object ChannelUtil {

    private const val META_KEY = "UMENG_CHANNEL"
    private const val DEFAULT_CHANNEL = "official"

    private var cached: String? = null

    /** The manifest's UMENG_CHANNEL meta-data, or "official" when the manifest has none. */
    @JvmStatic
    fun getChannel(context: Context): String {
        // The result is cached after the first call, because the manifest value cannot change
        // while the app runs.
        cached?.let { return it }
        val channel = try {
            @Suppress("DEPRECATION") // the value may be stored as a number
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get(META_KEY)?.toString()
        } catch (e: Exception) {
            null
        }
        // A blank value also falls back to "official", and the fallback is cached as well.
        return (if (channel.isNullOrBlank()) DEFAULT_CHANNEL else channel).also { cached = it }
    }
}
