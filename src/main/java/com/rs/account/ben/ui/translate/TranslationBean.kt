/*
 * Holds one translation's content text and its lable string.
 */
package com.rs.account.ben.ui.translate

data class TranslationBean(var content:String,var lable:String)
