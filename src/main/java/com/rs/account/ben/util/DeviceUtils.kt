package com.rs.account.ben.util

import android.os.Build

/** Facts about the device. */
object DeviceUtils {

    /** The maker as the ROM reports it, e.g. "Xiaomi", "vivo", "OPPO". */
    @JvmStatic
    fun getManufacturer(): String = Build.MANUFACTURER ?: ""
}
