package com.rs.account.ben.util

/** Input checks for the mortgage form. */
object CheckNum {

    /**
     * matches() needs the whole string to fit. There is no sign, exponent or leading dot, so "4."
     * and "-1" fail.
     */
    private val NUMBER = Regex("""\d+(\.\d+)?""")

    /** True for a plain non-negative decimal number such as "30", "4.9" or "0.5". */
    @JvmStatic
    fun isNumber(text: String?): Boolean = text != null && NUMBER.matches(text)
}
