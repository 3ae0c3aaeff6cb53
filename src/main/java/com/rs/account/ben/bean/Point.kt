package com.rs.account.ben.bean

/**
 * One element of the "points" list of a Baidu picture-translation [Content]; no member is read.
 */
data class Point(val x: Int = 0, val y: Int = 0)
