/*
 * Holds one budget's amount, spent amount and remaining balance as strings, each defaulting to
 * "0", plus a balance ratio and an overspending flag.
 */
package com.rs.account.ben.bean

class RRBudgetBean {
    var budgetAmount: String? = "0"
    var budgetBalanceAmount: String? = "0"
    var budgetBalancePercentage: String? = null
    var budgetBalanceRatio: Double? = null
    var budgetName: String? = null
    var budgetType: Int? = null
    var expendAmount: String? = "0"
    var id: Long = 0
    var overspendingFlag: Boolean? = null
}
