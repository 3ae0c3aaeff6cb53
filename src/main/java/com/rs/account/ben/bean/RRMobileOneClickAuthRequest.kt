/*
 * Carries one nullable login token, which stays null until a caller sets it.
 */
package com.rs.account.ben.bean

class RRMobileOneClickAuthRequest {
    var loginToken: String? = null
}
