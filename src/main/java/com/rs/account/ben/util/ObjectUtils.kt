package com.rs.account.ben.util

/** Emptiness checks for values of any type. */
object ObjectUtils {

    /** False for null and for an empty text, collection, map or array; true otherwise. */
    @JvmStatic
    fun isNotEmpty(obj: Any?): Boolean = when (obj) {
        null -> false
        is CharSequence -> obj.isNotEmpty()
        is Collection<*> -> obj.isNotEmpty()
        is Map<*, *> -> obj.isNotEmpty()
        is Array<*> -> obj.isNotEmpty()
        else -> true
    }
}
