package com.rs.account.ben.util

import com.tencent.mmkv.MMKV

/** Key-value settings in the default MMKV store (MMKV.initialize runs in the application). */
object MmkvUtil {

    private val kv: MMKV get() = MMKV.defaultMMKV()

    /** The stored string, "" when there is none. */
    @JvmStatic
    fun getString(key: String): String = kv.decodeString(key, "") ?: ""

    /** Stores [value]; null removes the key. */
    @JvmStatic
    fun set(key: String, value: String?) {
        kv.encode(key, value)
    }

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int = kv.decodeInt(key, defaultValue)

    @JvmStatic
    fun setInt(key: String, value: Int) {
        kv.encode(key, value)
    }
}
