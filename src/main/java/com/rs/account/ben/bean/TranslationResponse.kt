/*
 * Holds the source and target languages, content entries and summary strings of a translation
 * result.
 */
package com.rs.account.ben.bean

data class TranslationResponse(
    val content: List<Content>,
    val from: String,
    val pasteImg: String,
    val sumDst: String,
    val sumSrc: String,
    val to: String
)
