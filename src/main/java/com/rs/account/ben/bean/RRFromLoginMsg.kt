/*
 * Pairs an integer tag, fixed at construction, with an untyped data payload that starts as null.
 */
package com.rs.account.ben.bean

class RRFromLoginMsg(var tag: Int) {
    var data: Any? = null
}
