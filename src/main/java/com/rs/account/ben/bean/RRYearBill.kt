/*
 * Serializable yearly bill holding per-month entries in yearBillList plus yearly totals, with
 * every amount kept as a string that defaults to "0".
 */
package com.rs.account.ben.bean

import java.io.Serializable

class RRYearBill : Serializable {
    /**
     * 月度账单
     */
    var yearBillList: List<YearBillList?>? = null

    /**
     * 总收入
     */
    var totalIncomeAmount: String = "0"

    /**
     * 总支出
     */
    var totalExpenditureAmount: String = "0"

    /**
     * 总结余
     */
    var totalBalance: String = "0"

    /**
     * Also implements Serializable, which Java serialization needs for each entry inside
     * yearBillList. month is its only field that starts null.
     */
    class YearBillList : Serializable {
        /**
         * 月份
         */
        var month: String? = null

        /**
         * 收入
         */
        var incomeAmount: String = "0"

        /**
         * 支出
         */
        var expenditureAmount: String = "0"

        /**
         * 结余
         */
        var balance: String = "0"

        /**
         * 上月结余
         */
        var lastMonthBalance: String = "0"
    }
}
