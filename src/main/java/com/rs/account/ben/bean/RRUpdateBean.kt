/*
 * Mutable configuration record with key, value, channel, status and flags; Int fields default to 0
 * and text fields to null.
 */
package com.rs.account.ben.bean

class RRUpdateBean {
    var id: Int = 0
    var name: String? = null
    var type: Int = 0
    var channelName: String? = null
    var status: Int = 0
    var remark: String? = null
    var configKey: String? = null
    var configValue: String? = null
    var createTime: String? = null
    var lastValues: String? = null
    var updateTime: String? = null
    /**
     * The deletion flag is an Int here.
     */
    var deleted: Int = 0
    var appSource: String? = null
}
