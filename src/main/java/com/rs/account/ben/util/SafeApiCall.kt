package com.rs.account.ben.util

import com.rs.account.ben.bean.base.ResultData
import kotlinx.coroutines.CancellationException

/** Runs [call]; an exception it throws comes back as [ResultData.Error] (cancellation still propagates). */
suspend fun <T> safeApiCall(call: suspend () -> ResultData<T>): ResultData<T> = try {
    call()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    ResultData.Error(e)
}
