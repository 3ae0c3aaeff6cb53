/*
 * Holds a month of bills in three nested Serializable levels: month totals and the previous and
 * next month labels, then daily entries with their own totals, then each day's account-book
 * records. Amounts stay strings that default to "0".
 */
package com.rs.account.ben.bean

import java.io.Serializable

class RRHomeBillBean : Serializable {
    var dailyBillDetailList: MutableList<DailyBillDetail>? = null
    var totalExpenditureAmount: String = "0"
    var totalIncomeAmount: String = "0"
    var lastMonth: String = ""
    var nextMonth: String = ""

    /**
     * This class and UserAccountBook must stay Serializable, because Java serialization of the
     * outer bean also writes these nested lists and throws on any element that is not
     * serializable.
     */
    class DailyBillDetail : Serializable {
        val appSource: String = ""
        var billDate: String = ""
        val createTime: String = ""
        var expenditureAmount: String = "0"
        var id: Long = 0
        var incomeAmount: String = "0"
        val updateTime: String = ""
        var userAccountBooks: MutableList<UserAccountBook>? = null
        /**
         * Only code inside this class can set userId; other code can read it but not assign it.
         */
        var userId: Int = 0
            private set
        var weekFlag: String = ""

        class UserAccountBook() : Serializable {
            val appSource: String = ""
            var billAmount: String = "0"
            var billDate: String = ""
            var billName: String = ""
            var billType: Int = 0
            var billTypeName: String = ""
            val createTime: String = ""
            var dailyBillId: Long = 0
            var id: Long = 0
            var remarks: String = ""
            val updateTime: String = ""
            var userId: Int = 0
                private set
        }
    }
}
