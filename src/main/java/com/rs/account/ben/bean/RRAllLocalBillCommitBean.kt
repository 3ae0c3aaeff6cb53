/*
 * Serializable wrapper around a nullable list of bill entries whose fields all default to null or
 * empty.
 */
package com.rs.account.ben.bean

import java.io.Serializable
import java.math.BigDecimal

class RRAllLocalBillCommitBean : Serializable {
    var userAccountBooks: MutableList<UserAccount>? = null


    class UserAccount() {
        var billAmount: BigDecimal? = null
        var billType: Int? = null
        var billDate: String? = ""
        var billName: String? = ""
        var remarks: String? = ""
    }

}
