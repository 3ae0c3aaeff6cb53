package com.rs.account.ben.util

/** Writes integers in Chinese numerals, e.g. for the Huangdi era year (4721 → 四千七百二十一). */
object WTFormatTest {

    private const val DIGITS = "零一二三四五六七八九"
    private val UNITS = arrayOf("", "十", "百", "千")
    private val SECTIONS = arrayOf("", "万", "亿")

    @JvmStatic
    fun foematInteger(num: Int): String {
        if (num == 0) return "零"
        var n = Math.abs(num.toLong())
        val parts = ArrayList<Int>() // groups of four digits, lowest first
        while (n > 0) { parts.add((n % 10000).toInt()); n /= 10000 }
        val sb = StringBuilder()
        for (i in parts.indices.reversed()) {
            val part = parts[i]
            // A zero group, or a group under 1000 after a higher one, reads with a single 零.
            if (sb.isNotEmpty() && part < 1000 && !sb.endsWith("零")) sb.append('零')
            if (part != 0) sb.append(groupText(part)).append(SECTIONS[i])
        }
        var s = sb.trimEnd('零').toString()
        if (s.startsWith("一十")) s = s.substring(1) // 一十二 → 十二
        return if (num < 0) "负$s" else s
    }

    /** 1..9999, inner zeros collapsed (1005 → 一千零五). */
    private fun groupText(part: Int): String {
        val sb = StringBuilder()
        val digits = part.toString()
        for ((k, c) in digits.withIndex()) {
            val d = c - '0'
            val unit = digits.length - 1 - k
            if (d == 0) {
                if (!sb.endsWith("零")) sb.append('零')
            } else {
                sb.append(DIGITS[d]).append(UNITS[unit])
            }
        }
        return sb.trimEnd('零').toString()
    }
}
