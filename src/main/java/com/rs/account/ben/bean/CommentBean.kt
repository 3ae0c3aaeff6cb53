/*
 * Holds one comment with mutable, defaulted fields, so any subset can be passed when constructing;
 * the reply list starts null.
 */
package com.rs.account.ben.bean

data class CommentBean(
        // 评论id
        var commentId: Int = 0,
        var newType: Int = 0,
        var commentContent: String? = "",
        var commentTime: String? = "",
        var praiseCount: Int = 0,
        var praiseStatus: Int = 0,
        var userName: String? = "",
        var type: Int = 0,
        var replyList: MutableList<Reply>? = null,
        var jb: Int = 0
)
