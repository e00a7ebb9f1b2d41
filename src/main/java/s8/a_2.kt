package s8

abstract class a_2: Random() {
    abstract fun e(): java.util.Random
    /**
     * For bitCount 0, ushr 32 shifts by 0, so the mask -bitCount shr 31 forces the result to 0.
     */
    override fun nextBits(bitCount: Int): Int = e().nextInt() ushr (32 - bitCount) and (-bitCount shr 31)
    override fun nextInt(): Int = e().nextInt()
    override fun nextLong(): Long = e().nextLong()
}
