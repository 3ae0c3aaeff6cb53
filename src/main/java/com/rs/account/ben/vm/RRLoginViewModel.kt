/*
 * Runs SMS-code and login requests through the repository on the IO dispatcher, then publishes
 * each result to observers through LiveData.
 */
package com.rs.account.ben.vm

import androidx.lifecycle.MutableLiveData
import app.account.repository.LoginRepository
import com.rs.account.ben.bean.RRUserBean
import com.rs.account.ben.bean.base.ResultData
import com.rs.account.ben.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RRLoginViewModel(private val JZLoginRepository: LoginRepository) : BaseViewModel() {
    val smsResult = MutableLiveData<Any>()
    /**
     * Renames the JVM getter so it does not clash with the explicit getUserResult() below.
     */
    @get:JvmName("userResultData")
    val userResult = MutableLiveData<RRUserBean?>()
    fun getUserResult(): MutableLiveData<RRUserBean?> = userResult
    private val requestNameError = MutableLiveData<Any>()
    private val requestPwdError = MutableLiveData<Any>()
    private val requestNPError = MutableLiveData<Any>()
    fun getSMS(params: Map<String, Any>) = launch {
        val data = withContext(Dispatchers.IO) { JZLoginRepository.getSMS(params) }
        // Only a success is posted, so a failed request leaves smsResult unchanged.
        if (data is ResultData.Success) smsResult.postValue(data.data)
    }

    fun login(map: Map<String, Any>) = launch {
        val data = withContext(Dispatchers.IO) { JZLoginRepository.login(map) }
        // Any non-success result posts null, so observers treat null as a failed login.
        if (data is ResultData.Success) userResult.postValue(data.data) else userResult.postValue(null)
    }
}
