/*
 * Holds feedback content with contact, device and app details; feedbackType defaults to 1, and
 * every other field to null.
 */
package com.rs.account.ben.bean

class RRFeedbackBean {
    var appSource: String? = null
    var appVersion: String? = null
    var contactInformation: String? = null
    var content: String? = null
    var deviceId: String? = null
    var feedbackType: Int = 1
}
