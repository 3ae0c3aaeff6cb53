/*
 * Value holder for one reply. Every property has a default, so Reply() compiles.
 */
package com.rs.account.ben.bean

data class Reply(
    var fromNickname:String? = "",
    var replyContext:String? = "",
    var replyId:Int = 0,
    var toNickname:String? = "",
    var type: Int = 0,
    var replyTime: String? = "",
    var fromHeadPicture: String? = "",
)
