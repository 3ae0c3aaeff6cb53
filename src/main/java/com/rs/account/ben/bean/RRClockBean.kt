/*
 * Wraps one time string, copied from the constructor argument into a mutable property.
 */
package com.rs.account.ben.bean

class RRClockBean(time: String) {
    var time: String = ""

    init {
        this.time = time
    }
}
