/*
 * Mutable, serializable single bill whose fields beyond id are nullable, so callers must check
 * them before use.
 */
package com.rs.account.ben.bean

import java.io.Serializable
import java.math.BigDecimal

class RRSingleBillBean : Serializable {
    /**
     * id : 0
     * billName :
     * billAmount : 0
     * billDate :
     * billType : 0
     * billTypeName :
     * remarks :
     */

    var id: Long = 0
    var billName: String? = ""
    /**
     * Unlike the text amounts in RRSearchBillBean, this is a BigDecimal, null until set.
     */
    var billAmount: BigDecimal? = null
    var billDate: String? = ""
    var billType: Int? = null
    var billTypeName: String? = ""
    var remarks: String? = ""

}
