/*
 * Holds selectable periods in month, week and year lists, each entry an index, display name and
 * year.
 */
package com.rs.account.ben.bean

class RRBillTimeBean {
    var monthList: List<InfoBean>? = null
    var weekList: List<InfoBean>? = null
    var yearList: List<InfoBean>? = null

    class InfoBean {
        var index: Int? = null
        var indexName: String? = null
        var year: Int? = null
    }
}
