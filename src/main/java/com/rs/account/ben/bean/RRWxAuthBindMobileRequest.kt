/*
 * Mutable request body pairing a mobile number with uuid and verification code.
 */
package com.rs.account.ben.bean

class RRWxAuthBindMobileRequest {
    var mobile: String? = null
    var uuid: String? = null
    var verifyCode: String? = null
}
