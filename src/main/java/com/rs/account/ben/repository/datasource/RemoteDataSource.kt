/*
 * Wraps the remote account calls (SMS code, login and feedback) behind suspend functions. Each
 * public function passes its request* counterpart to safeApiCall. The request* function calls the
 * service of a new RRRetrofitClient(1), then maps the response code to ResultData. Only code 200
 * gives Success carrying result.data; any other code gives Error wrapping an IOException whose
 * message ends with the server message. SMS and login failures are also shown to the user as
 * toasts through showToast.
 */
package com.rs.account.ben.repository.datasource

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.app.RRMyApplication
import com.rs.account.ben.bean.RRFeedbackBean
import com.rs.account.ben.bean.RRUserBean
import com.rs.account.ben.bean.base.ResultData
import com.rs.account.ben.util.SPUtils
import com.rs.account.ben.util.ThreadUtils
import com.rs.account.ben.util.safeApiCall
import java.io.IOException
import java.util.LinkedHashMap
import java.util.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RemoteDataSource {

    private val mHandler = Handler(Looper.getMainLooper())
    private var mRemoteObservable: RemoteObservable = RemoteObservable()

    suspend fun getSMS(params: Map<String, Any?>?) = safeApiCall {
        requestSMS(params)
    }

    /**
     * Non-suspending form of [getSMS] for callers outside a coroutine: sends the SMS code request
     * (params "phoneNumber") on the IO dispatcher; the outcome is shown as a toast.
     */
    fun requestCode(params: Map<String, Any?>?): Job = CoroutineScope(Dispatchers.IO).launch {
        getSMS(params)
    }

    suspend fun requestSMS(params: Map<String, Any?>?): ResultData<Any> {
        val result = RRRetrofitClient(1).getService().getSMS(params)

        // A success toast is shown only here; login and feedback show no toast when they succeed.
        if (result.code==200) {
            showToast("短信发送成功")
            return ResultData.Success(result.data)
        }else{
            showToast(result.message)
            return ResultData.Error(IOException("Failed to sms"+result.message))
        }


    }

    suspend fun login(params: Map<String, Any?>?) = safeApiCall {
        requestLogin(params)
    }

    suspend fun requestLogin(params: Map<String, Any?>?): ResultData<RRUserBean> {

        // Token map is built but not sent with the request
        val token: MutableMap<String, String> = LinkedHashMap<String, String>()
        token["token"] = SPUtils.getInstance().getString("token","")

        val result = RRRetrofitClient(1).getService().login(params)

        if (result.code==200) {
            return ResultData.Success(result.data)
        }else{
            showToast(result.message)
            return ResultData.Error(IOException("Failed to login"+result.message))
        }


    }

    suspend fun feedback(bean:RRFeedbackBean) = safeApiCall {
        requestFeedback(bean)
    }

    /**
     * Unlike the SMS and login paths, a failed feedback response shows no toast, so the caller
     * learns of it only from the Error.
     */
    suspend fun requestFeedback(bean: RRFeedbackBean): ResultData<String> {
        val result = RRRetrofitClient(1).getService().getFeedResult(bean)
        if (result.code == 200) {
            return ResultData.Success(result.data)
        }
        return ResultData.Error(IOException("Failed to get feedback" + result.message))
    }

    /**
     * Toasts must be shown on the main thread, so the call goes through ThreadUtils.runOnUiThread.
     * Using the application context lets it be called from IO coroutines without an Activity.
     */
    fun showToast(str:String){
        ThreadUtils.runOnUiThread(Runnable {  Toast.makeText(RRMyApplication.CONTEXT, str, Toast.LENGTH_LONG).show() })
    }

    class RemoteObservable : Observable()
}
