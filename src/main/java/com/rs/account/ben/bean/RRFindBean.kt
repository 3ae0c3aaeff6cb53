/*
 * Holds one item's title, name, time, praise count and praise status, all with constructor
 * defaults.
 */
package com.rs.account.ben.bean

class RRFindBean(
    var findId: Int = 0,
    var name: String? = null,
    var title: String? = null,
    var praiseCount: Int = 0,
    var praiseStatus: Int = 0,
    var time: String? = null,
) {
}
