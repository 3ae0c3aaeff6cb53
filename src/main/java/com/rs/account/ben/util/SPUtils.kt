package com.rs.account.ben.util

import android.content.Context
import android.content.SharedPreferences
import com.rs.account.ben.app.RRMyApplication

/** A SharedPreferences file: getInstance() is the default one ("spUtils"), getInstance(name) a named one. */
class SPUtils private constructor(name: String) {

    private val sp: SharedPreferences = RRMyApplication.CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** The stored string, "" when there is none. */
    fun getString(key: String): String = getString(key, "")

    fun getString(key: String, defaultValue: String): String = sp.getString(key, defaultValue) ?: defaultValue

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = sp.getBoolean(key, defaultValue)

    /** Stores [value]; null removes the key. */
    fun put(key: String, value: String?) {
        sp.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }

    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    companion object {
        private val instances = HashMap<String, SPUtils>()

        @JvmStatic
        fun getInstance(): SPUtils = getInstance("spUtils")

        @JvmStatic
        @Synchronized
        fun getInstance(name: String): SPUtils = instances.getOrPut(name) { SPUtils(name) }
    }
}
