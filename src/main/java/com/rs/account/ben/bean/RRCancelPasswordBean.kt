/*
 * Serializable holder for one privacy password, which defaults to an empty string.
 */
package com.rs.account.ben.bean

import java.io.Serializable

class RRCancelPasswordBean : Serializable{
    var privacyPassword: String = ""
}
