/*
 * Immutable holder for one user's account record: each field is set once through the constructor
 * and only read afterwards. Three properties rename their JVM getters with @get:JvmName, so the
 * explicit getHeadPicture, getPhoneNumber and getToken functions below can exist without clashing
 * JVM signatures.
 */
package com.rs.account.ben.bean

/**
 * No constructor argument has a default or a nullable type, so every one must be supplied and
 * non-null. A null passed from Java fails at construction time.
 */
class RRUserBean(
    val WxUnionid: String,
    val activeDayCnt: Int,
    val addTime: String,
    val appSource: String,
    val cash: Int,
    val channel: String,
    val cleanupTotal: String,
    val code: String,
    val coin: Int,
    val deleted: Int,
    val earn: String,
    val earnBalance: String,
    val earnPhase: Int,
    val fantasyValue: Int,
    val finishedAppFuncCnt: Int,
    @get:JvmName("headPictureValue") val headPicture: String,
    val id: Int,
    val idCardNumber: String,
    val inTime: String,
    val inviteCode: String,
    val isNewbieGuide: Int,
    val isPlatform: Int,
    val isVip: Int,
    val loginStatus: Int,
    val luckyDrawNumber: Int,
    val luckyTurntablePlayNumber: Int,
    val mobileDevice: String,
    val myBonusTreeProgressPercent: String,
    val newMessage: Int,
    val newRegisterUser: Boolean,
    val nickname: String,
    val outTime: String,
    @get:JvmName("phoneNumberValue") val phoneNumber: String,
    val plantTreeNumber: Int,
    val playNumber: Int,
    val playTotalNumber: Int,
    val realName: String,
    val realNameStatus: Int,//1-已认证 0-未认证
    val remindState: Int,
    val shareNumber: Int,
    val shareQrCodeImage: String,
    val showSignBtn: Boolean,
    val todayCoin: Int,
    @get:JvmName("tokenValue") val token: String,
    val updateTime: String,
    val useDays: Int,
    val uuid: String,
    val vipEndTime: String,
    val walletBalance: String, //钱包金额
    val waterValue: Int,
    val withdrawalTotal: String,
    val wxNumber: String,
    val wxOpenid: String,
    val wxOpenid2: String,
    val wxUnionid2: String,
    val yesterdayCoin: Int,
    val zfbAccount: String,
    val vipSurplusDays: Int
) {
    // Returns the headPicture property. Its own JVM getter is named headPictureValue, which leaves
    // the name getHeadPicture free; the two functions below use the same pattern.
    fun getHeadPicture(): String = headPicture
    fun getPhoneNumber(): String = phoneNumber
    fun getToken(): String = token
}
