/*
 * Models one dated bill entry with its totals and nested line items. It is Serializable, so it can
 * be written or passed whole. The id, userId and userAccountBooks fields keep private setters and
 * read-only defaults elsewhere, so Kotlin callers outside the class cannot assign any field.
 */
package com.rs.account.ben.bean

import java.io.Serializable

class RRSearchBillBean : Serializable {
    /**
     * appSource :
     * userId : 0
     * id : 0
     * billDate :
     * weekFlag :
     * incomeAmount : 0
     * expenditureAmount : 0
     * createTime :
     * updateTime :
     * userAccountBooks : [{"id":0,"dailyBillId":0,"userId":0,"billName":"","billAmount":0,"billDate":"","billType":0,"billTypeName":"","remarks":"","createTime":"","updateTime":"","appSource":""}]
     */

    var id: Long = 0
        /**
         * Id is a Long, but userId is an Int.
         */
        private set
    var userId: Int = 0
        private set
    /**
     * Stays null until assigned, so callers must null-check before reading items.
     */
    var userAccountBooks: List<UserAccountBook>? = null
        private set

    /**
     * One line item, tied to its parent through dailyBillId; it is Serializable so the parent can
     * hold it.
     */
    class UserAccountBook : Serializable {
        /**
         * id : 0
         * dailyBillId : 0
         * userId : 0
         * billName :
         * billAmount : 0
         * billDate :
         * billType : 0
         * billTypeName :
         * remarks :
         * createTime :
         * updateTime :
         * appSource :
         */

        var id: Long = 0
            private set
        var dailyBillId: Long = 0
            private set
        var userId: Int = 0
            private set
        val billName: String = ""
        /**
         * The amount is kept as text, defaulting to "0", not as a number.
         */
        val billAmount: String = "0"
        val billDate: String = ""
        var billType: Int = 0
            private set
        val billTypeName: String = ""
        val remarks: String = ""
        val createTime: String = ""
        val updateTime: String = ""
        val appSource: String = ""
    }

    val appSource: String = ""
    val billDate: String = ""
    val weekFlag: String = ""
    /**
     * Both totals are text, so arithmetic needs parsing first.
     */
    val incomeAmount: String = "0"
    val expenditureAmount: String = "0"
    val createTime: String = ""
    val updateTime: String = ""

}
