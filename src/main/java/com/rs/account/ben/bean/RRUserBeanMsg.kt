package com.rs.account.ben.bean

/**
 * tag picks the update kind, 1 through 5, from avatar to phone binding. data is an extra number
 * that defaults to 0 when a tag needs none.
 */
class RRUserBeanMsg(
    var tag: Int,//1-更新头像 2-更新名字 3-更新性别 4-更新生日 5-绑定手机号
    var data:Int = 0
)
