package com.rs.account.ben.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.rs.account.ben.app.RRMyApplication

/** True when the device has a connected network that offers internet access. */
fun isInternetAvailable(): Boolean {
    val cm = RRMyApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val capabilities = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
    if (capabilities != null) return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    @Suppress("DEPRECATION")
    return cm.activeNetworkInfo?.isConnected == true
}
