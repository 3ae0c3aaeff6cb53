/*
 * Sends a feedback bean to the injected remote data source and hands back its ResultData to the
 * caller unchanged.
 */
package app.account.repository

import com.rs.account.ben.repository.datasource.RemoteDataSource
import com.rs.account.ben.bean.RRFeedbackBean
import com.rs.account.ben.bean.base.ResultData

class FeedbackRepository(private val feedbackJZRemoteDataSource: RemoteDataSource) {

    suspend fun feedback(bean: RRFeedbackBean): ResultData<String> {
        val result = feedbackJZRemoteDataSource.feedback(bean)
        if (result is ResultData.Success) {
        }
        return result
    }
}
