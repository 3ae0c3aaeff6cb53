package com.rs.account.ben.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.account.ben.app.RRMyApplication
import com.rs.account.ben.bean.LocalBillInfo
import com.rs.account.ben.bean.RRClockBean

/**
 * The "share_data" preferences file: simple values (password, switches) and, as Gson JSON, the
 * bills kept while signed out ("billInfoList") and the reminder times ("timeList").
 */
class SharedPreUtils private constructor() {

    private val sp: SharedPreferences =
        RRMyApplication.CONTEXT.getSharedPreferences("share_data", Context.MODE_PRIVATE)
    private val gson = Gson()

    /** Stores a String, Int, Long, Float or Boolean (anything else as its toString()); null removes the key. */
    fun setParam(key: String, value: Any?) {
        sp.edit().apply {
            when (value) {
                null -> remove(key)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    /** Reads the value stored under [key] with the type of [defaultValue]; [defaultValue] if absent. */
    fun getParam(key: String, defaultValue: Any): Any = when (defaultValue) {
        is Boolean -> sp.getBoolean(key, defaultValue)
        is Int -> sp.getInt(key, defaultValue)
        is Long -> sp.getLong(key, defaultValue)
        is Float -> sp.getFloat(key, defaultValue)
        else -> sp.getString(key, defaultValue.toString()) ?: defaultValue
    }

    /** The stored local bills, null if none were saved. */
    fun getDataList(key: String): MutableList<LocalBillInfo>? =
        fromJson(key, object : TypeToken<ArrayList<LocalBillInfo>>() {})

    fun setDataList(key: String, list: List<LocalBillInfo>?) = putJson(key, list)

    /** The stored reminder times (an ArrayList), empty if none. */
    fun getDataTimeList(key: String): List<RRClockBean> =
        fromJson(key, object : TypeToken<ArrayList<RRClockBean>>() {}) ?: ArrayList()

    fun setDataTimeList(key: String, list: List<RRClockBean>?) = putJson(key, list)

    /** Empties the whole file (on sign-out). */
    fun clearAllData() {
        sp.edit().clear().apply()
    }

    private fun putJson(key: String, list: List<*>?) {
        sp.edit().putString(key, gson.toJson(list ?: emptyList<Any>())).apply()
    }

    private fun <T> fromJson(key: String, type: TypeToken<T>): T? {
        val json = sp.getString(key, null) ?: return null
        return try {
            gson.fromJson(json, type.type)
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private val INSTANCE by lazy { SharedPreUtils() }

        @JvmStatic
        fun getInstance(): SharedPreUtils = INSTANCE
    }
}
