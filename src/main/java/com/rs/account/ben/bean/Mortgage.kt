package com.rs.account.ben.bean

/**
 * All values are kept as nullable strings, so they must be parsed before any calculation.
 */
class Mortgage(var way: String? = null,
        var busAmount: String? = null, // 商业贷款 金额
        var busRate: String? = null, // 商业贷款 利率
        var fundAmount: String? = null, // 公积金 金额
        var fundRate: String? = null, // 公积金 利率
        var year: String? = null // 年限
        ) : java.io.Serializable
