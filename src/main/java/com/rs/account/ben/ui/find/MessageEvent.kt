/*
 * Holds a code string and an event string, both nullable and null by default.
 */
package com.rs.account.ben.ui.find

class MessageEvent(
    var code: String? = null,
    var event: String? = null
)
