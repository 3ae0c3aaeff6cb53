/*
 * Holds one nickname value, which stays null until it is assigned.
 */
package com.rs.account.ben.bean

class RRChangeNameBean {
    var nickname: String? = null
}
