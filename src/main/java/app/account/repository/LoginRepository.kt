/*
 * Forwards getSMS and login requests, each a plain key-value map, to one injected remote data
 * source and returns each ResultData as received.
 */
package app.account.repository

import com.rs.account.ben.repository.datasource.RemoteDataSource
import com.rs.account.ben.bean.RRUserBean
import com.rs.account.ben.bean.base.ResultData

class LoginRepository(private val loginJZRemoteDataSource: RemoteDataSource) {
    suspend fun getSMS(map: Map<String, Any>): ResultData<Any> {
        val result = loginJZRemoteDataSource.getSMS(map)
        if (result is ResultData.Success) {
        }
        return result
    }

    /**
     * The map is passed to the data source as given, and no keys are checked here.
     */
    suspend fun login(map: Map<String, Any>): ResultData<RRUserBean> {
        val result = loginJZRemoteDataSource.login(map)
        if (result is ResultData.Success) {
        }
        return result
    }
}
