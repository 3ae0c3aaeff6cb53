/*
 * Mutable record whose four fields are all nullable and start null.
 */
package com.rs.account.ben.bean

class RRAgreementEntry {
    var appSource: String? = null
    var channel: String? = null
    var protocolType: Int? = null
    var protocolUrl: String? = null
}
