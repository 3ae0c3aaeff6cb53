package com.rs.account.ben.ui.find

/*
 * 获取评论头像的工具
 */
object RRCommentHeadUtils {
    /**
     * Maps an avatar index 0..19 to a drawable; null, negative or larger values fall to the else
     * drawable.
     */
    fun getHeadImg(type: Int? = 0): Int {
        return when (type) {
            0 -> 2131558464
            1 -> 2131558475
            2 -> 2131558477
            3 -> 2131558478
            4 -> 2131558479
            5 -> 2131558480
            6 -> 2131558481
            7 -> 2131558482
            8 -> 2131558483
            9 -> 2131558465
            10 -> 2131558466
            11 -> 2131558467
            12 -> 2131558468
            13 -> 2131558469
            14 -> 2131558470
            15 -> 2131558471
            16 -> 2131558472
            17 -> 2131558473
            18 -> 2131558474
            19 -> 2131558476
            else -> 2131558463
        }
    }
}
