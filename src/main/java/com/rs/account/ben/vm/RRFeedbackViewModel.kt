/*
 * Sends a feedback bean to FeedbackRepository on the IO dispatcher and posts the returned string
 * to feedbackData on success.
 */
package com.rs.account.ben.vm

import androidx.lifecycle.MutableLiveData
import app.account.repository.FeedbackRepository
import com.rs.account.ben.bean.RRFeedbackBean
import com.rs.account.ben.bean.base.ResultData
import com.rs.account.ben.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Description: 反馈
 */
class RRFeedbackViewModel(private val JDFeedbackRepository: FeedbackRepository) : BaseViewModel() {

    val feedbackData = MutableLiveData<String>()

    fun getFeedback(beanJD: RRFeedbackBean): Job = launch {
        val data = withContext(Dispatchers.IO) {
            JDFeedbackRepository.feedback(beanJD)
        }
        // Any non-Success result is dropped, so feedbackData keeps its old value and observers are
        // not notified.
        if (data is ResultData.Success) {
            feedbackData.value = data.data
        }
    }

}
