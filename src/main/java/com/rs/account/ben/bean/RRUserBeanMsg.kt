package com.rs.account.ben.bean

/**
 * tag picks the update kind, 1 through 5, from avatar to phone binding. data is an extra number
 * that defaults to 0 when a tag needs none.
 */
class RRUserBeanMsg(
    @JvmField var tag: Int,//1-更新头像 2-更新名字 3-更新性别 4-更新生日 5-绑定手机号
    var data:Int = 0
) {
    /** Same as [tag]. */
    val Tag: Int get() = tag

    /** The JVM default-arguments form `(tag, data, mask, marker)`; mask bit 1 means data takes its default 0. */
    constructor(tag: Int, data: Int, mask: Int, marker: Any?) : this(tag, if (mask and 2 != 0) 0 else data)
}
