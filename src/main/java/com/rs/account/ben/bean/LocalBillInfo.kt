/*
 * Serializable holder pairing a date with an optional bill bean.
 */
package com.rs.account.ben.bean

import java.io.Serializable

class LocalBillInfo : Serializable {
    var date: String =""
    var jzHomeBillBean : RRHomeBillBean ?= null
    fun getJZHomeBillBean(): RRHomeBillBean? = jzHomeBillBean
}
