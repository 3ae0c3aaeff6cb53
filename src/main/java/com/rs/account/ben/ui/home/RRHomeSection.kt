/*
 * Holds one row of a sectioned list: either a DailyBillDetail, marked as a header or not by the
 * first constructor's flag, or a UserAccountBook entry.
 */
package com.rs.account.ben.ui.home

import com.chad.library.adapter.base.entity.SectionEntity
import com.rs.account.ben.bean.RRHomeBillBean.DailyBillDetail
import com.rs.account.ben.bean.RRHomeBillBean.DailyBillDetail.UserAccountBook

class RRHomeSection : SectionEntity {
    var userAccountBook: UserAccountBook? = null
    var dailyBillDetail: DailyBillDetail? = null
    override var isHeader: Boolean = false

    constructor(value: Boolean, dailyBillDetail: DailyBillDetail) {
        isHeader = value
        this.dailyBillDetail = dailyBillDetail
    }

    /**
     * isHeader keeps its default of false here, so every account-book row is a non-header item
     * with a null dailyBillDetail.
     */
    constructor(mUserAccountBook: UserAccountBook) {
        userAccountBook = mUserAccountBook
    }
}
