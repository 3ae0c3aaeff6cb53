package u9b1au8836u77e1u7cf4.u9f98u9dd9

/** Size helper under the name RoundConstraintLayout calls: one side length that covers both dimensions. */
object u7c72u8836u9c45u77e1_2 {
    fun 鬚鬚鷙貜籲(width: Int, height: Int): Int = maxOf(width, height)
}
