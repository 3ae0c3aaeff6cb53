/*
 * Mutable, serializable pair of a new privacy password and its confirmation.
 */
package com.rs.account.ben.bean

import java.io.Serializable

class RRSetPasswordBean : Serializable {

    var privacyPassword: String = ""
    var confirmPrivacyPassword: String = ""

}
