/*
 * Holds the fields for a budget, with the amount as BigDecimal for exact decimals; every field is
 * nullable.
 */
package com.rs.account.ben.bean

import java.math.BigDecimal

class RRCreateBudgetBean {
    var budgetAmount: BigDecimal? = null
    var budgetName: String? = null
    var budgetType: Int? = null
    var id: Long? = null
    var yearMonthPeriod: String? = null
}
