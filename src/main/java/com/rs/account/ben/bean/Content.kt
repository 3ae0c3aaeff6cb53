/*
 * Requires every field at construction; only the points list stays mutable.
 */
package com.rs.account.ben.bean

data class Content(
        val dst: String,
        val lineCount: Int,
        val pasteImg: String,
        val points: MutableList<Point>,
        val rect: String,
        val src: String
)
