package com.rs.account.ben.util

/** Version-name comparison for the update check. */
object AppSizeUtils {

    /**
     * True when [serverVersion] is newer than [currentVersion]. Both are dot-separated numbers
     * ("1.2.10" > "1.2.9"); missing parts count as 0 and non-digits are ignored.
     */
    @JvmStatic
    fun isUpdata(currentVersion: String?, serverVersion: String?): Boolean {
        // Only digits are kept from each part, so "1.2-beta" becomes [1, 2]. A null or empty
        // version becomes [0].
        fun parts(v: String?) = v.orEmpty().split('.').map { p -> p.filter(Char::isDigit).toLongOrNull() ?: 0L }
        val current = parts(currentVersion)
        val server = parts(serverVersion)
        for (i in 0 until maxOf(current.size, server.size)) {
            val c = current.getOrElse(i) { 0L }
            val s = server.getOrElse(i) { 0L }
            // The first differing part decides. "1.2" and "1.2.0" compare equal, so the result is
            // false.
            if (s != c) return s > c
        }
        return false
    }
}
