/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface that Retrofit turns into a
 * working implementation at runtime. The endpoints cover app update and agreement config, login
 * and account handling (guest, one-click phone, WeChat, SMS), bill create, read, update and
 * delete, statistics, budgets, security settings, data export and feedback. Each function suspends
 * while the request runs and returns the decoded response body. Paths are relative, so they
 * resolve against the base URL of whichever Retrofit instance creates the service. Most replies
 * are wrapped in RRApiResult<T>, but getAcessToken returns raw Any, so its caller must interpret
 * the body itself.
 */
package com.rs.account.ben.api

import com.rs.account.ben.bean.DateBean
import com.rs.account.ben.bean.RRAgreementEntry
import com.rs.account.ben.bean.RRAllLocalBillCommitBean
import com.rs.account.ben.bean.RRBillChartBean
import com.rs.account.ben.bean.RRBillTimeBean
import com.rs.account.ben.bean.RRBudgetBean
import com.rs.account.ben.bean.RRCancelPasswordBean
import com.rs.account.ben.bean.RRChangeNameBean
import com.rs.account.ben.bean.RRCreateBudgetBean
import com.rs.account.ben.bean.RRFeedbackBean
import com.rs.account.ben.bean.RRHomeBillBean
import com.rs.account.ben.bean.RRMobileOneClickAuthRequest
import com.rs.account.ben.bean.RRQuerySecurityBean
import com.rs.account.ben.bean.RRSearchBillBean
import com.rs.account.ben.bean.RRSetPasswordBean
import com.rs.account.ben.bean.RRSettingSecureBean
import com.rs.account.ben.bean.RRSingleBillBean
import com.rs.account.ben.bean.RRUpdateBean
import com.rs.account.ben.bean.RRUpdateRequest
import com.rs.account.ben.bean.RRUserBean
import com.rs.account.ben.bean.RRWxAuthBindMobileRequest
import com.rs.account.ben.bean.RRYearBill
import com.rs.account.ben.bean.TranslationResponse

import retrofit2.http.Multipart
import retrofit2.http.Path
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.PUT
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.DELETE
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Field

import okhttp3.RequestBody
import okhttp3.MultipartBody

/**
 * Without this annotation, Kotlin emits wildcard generic signatures for parameters such as
 * Map<String, Any?>, for example Map<String, ? extends Object>. Retrofit refuses parameter types
 * that contain wildcards and fails when it builds the method. Keeping the annotation on the
 * interface lets every map parameter below keep its Kotlin type.
 */
@JvmSuppressWildcards
interface RRApiService {
    //更新
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(@Body params: RRUpdateRequest): RRApiResult<RRUpdateBean>

    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(
    ): RRApiResult<List<RRAgreementEntry>>

    //登陆
    @POST("ntyyap/agmbrv/user/touristsRegisterOrGetInfo.json")
    suspend fun getToken(@HeaderMap params: Map<String, Any?>): RRApiResult<RRUserBean>



    //手机号一键登录
    @POST("ntyyap/agmbrv/userAuth/mobileOneClickAuth.json")
    suspend fun mobileOneClickAuth(
        @HeaderMap header: Map<String, Any?>,
        @Body params: RRMobileOneClickAuthRequest
    ): RRApiResult<RRUserBean>

    @POST("ntyyap/agmbrv/user/outAccount.json")
    suspend fun outAccount(@HeaderMap params: Map<String, Any?>): RRApiResult<RRUserBean>



    //微信登陆
    @FormUrlEncoded
    @POST("ntyyap/agmbrv/userAuth/wxAuth.json")
    suspend fun wxAuth(
        @HeaderMap header: Map<String, Any?>,
        @FieldMap params: Map<String, Any?>
    ): RRApiResult<RRUserBean>

    //微信绑定手机号
    @POST("ntyyap/agmbrv/userAuth/wxAuthBindMobile.json")
    suspend fun wxAuthBindMobile(
        @HeaderMap header: Map<String, Any?>,
        @Body request: RRWxAuthBindMobileRequest
    ): RRApiResult<RRUserBean>

    //手机号登录
    @FormUrlEncoded
    @POST("ntyyap/agmbrv/user/phoneLoginAccount.json")
    suspend fun login(@FieldMap params: Map<String, Any?>?): RRApiResult<RRUserBean>

    //注销账号
    @FormUrlEncoded
    @POST("ntyyap/agmbrv/user/writeOff.json")
    suspend fun postLogoutAccount(@Field("token") token: String): RRApiResult<Any>

    //发送验证码
    @FormUrlEncoded
    @POST("ntyyap/agmbrv/user/sendAuthSms.json")
    suspend fun getSMS(@FieldMap paramsMap: Map<String, Any?>?): RRApiResult<Any>


    /**
     * 批量上报本地账单
     */
    @POST("ntyyap/agmbrv/user/accountBooks/batchCreate.json")
    suspend fun postAllLocalBill(@Body data: RRAllLocalBillCommitBean):RRApiResult<Any>

    //保存单个账单
    @POST("ntyyap/agmbrv/user/accountBooks.json")
    suspend fun saveSingleBill(@Body data: RRSingleBillBean): RRApiResult<Any>

    //删除账单
    @DELETE("ntyyap/agmbrv/user/accountBooks/{id}.json")
    suspend fun deleteBill(@Path("id") id: Long): RRApiResult<Any>

    //删除账单 bill
    @DELETE("ntyyap/agmbrv/user/accountBooks/delDailyBill/{dailyBillId}.json")
    suspend fun deleteDayBill(@Path("dailyBillId") id: Long): RRApiResult<Any>

    //修改账单细节信息
    @PUT("ntyyap/agmbrv/user/accountBooks.json")
    suspend fun putBillDetails(@Body data: RRSingleBillBean): RRApiResult<RRHomeBillBean>

    //获取账单详细信息
    @GET("ntyyap/agmbrv/user/accountBooks/page.json")
    suspend fun getBillDetails(@QueryMap data: Map<String, Any?>): RRApiResult<List<RRSingleBillBean>>
    //获取 我的一栏 账单图表信息
    @GET("ntyyap/agmbrv/user/accountBooks/statistics.json")
    suspend fun getBillChart(@QueryMap data:Map<String, Any?>): RRApiResult<RRBillChartBean>

    //获取某月头部账单
    @GET("ntyyap/agmbrv/user/accountBooks/monthlyList.json")
    suspend fun getMonthBill(@Query("month") month: String): RRApiResult<RRHomeBillBean>

    //年账单
    @GET("ntyyap/agmbrv/user/accountBooks/yearBillList/{year}.json")
    suspend fun getYearBill(@Path("year") year: Int): RRApiResult<RRYearBill>

    //预算详情
    @GET("ntyyap/agmbrv/user/budget.json")
    suspend fun getMonthBudget(@Query("yearMonthPeriod") month: String):RRApiResult<List<RRBudgetBean>>

    //获取token
    @POST("oauth/2.0/token")
    suspend fun getAcessToken(@QueryMap paramsMap: Map<String, Any?>): Any

    //新建预算
    @POST("ntyyap/agmbrv/user/budget.json")
    suspend fun postCreateBudget(@Body data: RRCreateBudgetBean): RRApiResult<Any>

    @Multipart
    @POST("file/2.0/mt/pictrans/v1")
    suspend fun getTranslation(
        @Query("access_token") token: String,
        @PartMap map: HashMap<String, RequestBody>,
        @Part part: MultipartBody.Part
    ): RRApiResult<TranslationResponse>

    //搜索
    @GET("ntyyap/agmbrv/user/accountBooks/pageSearchList.json")
    suspend fun getSearchBill(@QueryMap params: Map<String, Any?>): RRApiResult<List<RRSearchBillBean>>

    //预算
    @DELETE("ntyyap/agmbrv/user/budget/{id}.json")
    suspend fun deleteBudget(@Path("id") id: Long): RRApiResult<Any>

    //账单日期
    @GET("ntyyap/agmbrv/user/accountBooks/queryDateList.json")
    suspend fun getBillTime(@QueryMap params: Map<String, Any?>): RRApiResult<RRBillTimeBean>

    //预算
    @PUT("ntyyap/agmbrv/user/budget.json")
    suspend fun putBudget(@Body putBean: RRCreateBudgetBean): RRApiResult<Any>

    //设置 查询安全设置 query
    @GET("ntyyap/agmbrv/user/secureSetting/queryUserSecureSetting.json")
    suspend fun getQuerySecurity(): RRApiResult<RRQuerySecurityBean>

    //设置 绑定手机
    @POST("ntyyap/agmbrv/user/secureSetting/settingSecureMobile.json")
    suspend fun setPhone(@Body bean: RRSettingSecureBean): RRApiResult<Any>

    //设置 改姓名
    @PUT("ntyyap/agmbrv/user/secureSetting/updateUserNickname.json")
    suspend fun putChangeName(@Body bean: RRChangeNameBean): RRApiResult<Any>

    //设置 设置密码
    @POST("ntyyap/agmbrv/user/secureSetting/settingPrivacyPassword.json")
    suspend fun setPassword(@Body bean: RRSetPasswordBean): RRApiResult<Any>

    //设置 关闭密码
    @PUT("ntyyap/agmbrv/user/secureSetting/cancelPrivacyPassword.json")
    suspend fun cancelPassword(@Body bean: RRCancelPasswordBean): RRApiResult<Any>

    //设置 重置设置密码
    @PUT("ntyyap/agmbrv/user/secureSetting/resetPrivacyPassword.json")
    suspend fun resetPrivacyPassword(): RRApiResult<Any>

    /**
     * Each map entry becomes a URL query parameter, subject to the same null-entry rule as the
     * other maps. The map is only read while the request is built, so its mutability plays no part
     * in the call. The reply data is decoded as DateBean.
     */
    @GET("ntyyap/agmbrv/user/accountBooks/exportDataList.json")
    suspend fun exportDataList(@QueryMap params: MutableMap<String, Any?>): RRApiResult<DateBean>


    //反馈意见
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@Body rrFeedbackBean: RRFeedbackBean): RRApiResult<String>

}
