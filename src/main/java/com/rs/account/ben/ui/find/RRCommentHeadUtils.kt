/*
 * Maps a comment's head index to an avatar drawable. Indexes 0 to 19 each map to their own head_N
 * image. Any other value, including null and negative numbers, falls back to head_default.
 */
package com.rs.account.ben.ui.find

import com.rs.account.ben.R

/*
 * 获取评论头像的工具
 */
object RRCommentHeadUtils {
    /**
     * When called with no argument, type defaults to 0 and the method returns head_0. An explicit
     * null reaches the else branch instead.
     */
    fun getHeadImg(type: Int? = 0): Int {
        return when (type) {
            0 -> R.mipmap.head_0
            1 -> R.mipmap.head_1
            2 -> R.mipmap.head_2
            3 -> R.mipmap.head_3
            4 -> R.mipmap.head_4
            5 -> R.mipmap.head_5
            6 -> R.mipmap.head_6
            7 -> R.mipmap.head_7
            8 -> R.mipmap.head_8
            9 -> R.mipmap.head_9
            10 -> R.mipmap.head_10
            11 -> R.mipmap.head_11
            12 -> R.mipmap.head_12
            13 -> R.mipmap.head_13
            14 -> R.mipmap.head_14
            15 -> R.mipmap.head_15
            16 -> R.mipmap.head_16
            17 -> R.mipmap.head_17
            18 -> R.mipmap.head_18
            19 -> R.mipmap.head_19
            else -> R.mipmap.head_default
        }
    }
}
