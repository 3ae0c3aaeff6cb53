/*
 * Holds an operation's outcome as one of three cases: a successful value, which may be null, a
 * caught exception, or a plain error message.
 */
package com.rs.account.ben.bean.base

sealed class ResultData<out T> {
    data class Success<out T>(val data: T? = null) : ResultData<T>()
    data class Error(val exception: Exception) : ResultData<Nothing>()
    data class ErrorMessage(val message: String) : ResultData<Nothing>()

    /**
     * The when needs no else branch because the sealed class has exactly these three subclasses.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> message
        }
    }
}
