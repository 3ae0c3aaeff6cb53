package u7c72u8836u9c45u77e1.u9f15u8836u9c45u7229u9b1au8836u9b1a.u8836u9c45u9f15

/** Declared under the names MainActivity uses; MainActivity only holds a field of the nested type. */
class u9dd9u9f98_2 {
    /**
     * Has no members or behaviour of its own.
     */
    class u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e
}
