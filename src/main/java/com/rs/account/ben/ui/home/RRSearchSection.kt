/*
 * Wraps search results as list section items: one kind holds a whole search bill bean with a
 * caller-chosen header flag, the other holds a single account book.
 */
package com.rs.account.ben.ui.home

import com.rs.account.ben.bean.RRSearchBillBean
import com.chad.library.adapter.base.entity.SectionEntity as SectionItem

class RRSearchSection : SectionItem {
    constructor(isHeader: Boolean, jDSearchBillBean: RRSearchBillBean) {
        this.isHeader = isHeader
        this.jDSearchBillBean = jDSearchBillBean
    }

    /**
     * Leaves isHeader false and jDSearchBillBean null, so items built here are never headers.
     */
    constructor(userAccountBook: RRSearchBillBean.UserAccountBook) {
        this.userAccountBook = userAccountBook
    }

    var jDSearchBillBean: RRSearchBillBean? = null

    var userAccountBook: RRSearchBillBean.UserAccountBook? = null

    override var isHeader = false

}
