/*
 * Immutable data class for an account's security record: privacy password, secure mobile, owning
 * user and timestamps.
 */
package com.rs.account.ben.bean

data class RRQuerySecurityBean(
    val appSource: String,
    val createTime: String,
    val deleted: Boolean,
    val id: Int,
    @get:JvmName("privacyPasswordValue") val privacyPassword: String,
    val secureMobile: String,
    val updateTime: String,
    val userId: Int
) {
    /**
     * Works because the generated getter is renamed to privacyPasswordValue, so the two JVM
     * signatures don't clash.
     */
    fun getPrivacyPassword(): String = privacyPassword
}
