package com.rs.account.ben.util

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText

/** An EditText that refuses emoji: they are removed from typed or pasted text, with a short notice. */
class ContainsEmojiEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    init {
        val noEmoji = InputFilter { source, start, end, _, _, _ ->
            val input = source.subSequence(start, end)
            if (input.codePoints().noneMatch(::isEmoji)) {
                // An InputFilter returning null accepts the inserted text unchanged.
                null // keep the input as it is
            } else {
                Toast.makeText(context, "不支持输入表情", Toast.LENGTH_SHORT).show()
                val kept = StringBuilder()
                input.codePoints().filter { !isEmoji(it) }.forEach { kept.appendCodePoint(it) }
                // The returned text replaces the inserted range. Pasting "a😀b" inserts "ab".
                kept
            }
        }
        // This is appended to the existing filters, so ones set in XML, such as maxLength, still
        // apply.
        filters = filters + noEmoji
    }

    private fun isEmoji(cp: Int): Boolean =
        Character.isSupplementaryCodePoint(cp) || // emoji planes (U+1F000…)
            cp in 0x2600..0x27BF ||               // misc symbols, dingbats
            cp in 0x2B00..0x2BFF ||               // arrows, stars
            cp == 0x200D || cp == 0x20E3 || cp == 0xFE0F // joiner, keycap, emoji presentation
}
