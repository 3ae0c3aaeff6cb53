/*
 * Immutable bill entry; equality and hashing compare all six fields.
 */
package com.rs.account.ben.bean

data class DateBeanItem(
    val billAmount: Double,
    val billDate: String,
    val billName: String,
    val billType: Int,
    val billTypeName: String,
    val remarks: String
)
