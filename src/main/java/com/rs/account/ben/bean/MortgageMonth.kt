package com.rs.account.ben.bean

/**
 * Four plain Double values for one month; no relation between them is enforced here.
 */
class MortgageMonth(
        var monthlyPayment: Double, // 月供
        var principal: Double, // 本金
        var interest: Double, // 利息
        var remainingLoan: Double // 剩余贷款 余额
)
