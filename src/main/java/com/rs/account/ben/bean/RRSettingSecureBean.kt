/*
 * Mutable, serializable pair of a mobile number and its verification code.
 */
package com.rs.account.ben.bean

import java.io.Serializable

class RRSettingSecureBean : Serializable {
    /**
     * mobile :
     * verifyCode :
     */

    var mobile: String = ""
    var verifyCode: String = ""

}
