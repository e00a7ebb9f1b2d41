/*
 * Delegates all random generation to the java.util.Random that impl() returns.
 */
package app.random

abstract class AbstractPlatformRandom: Random() {
    abstract fun impl(): java.util.Random
    /**
     * For bitCount 0, ushr 32 shifts by 0, so the mask -bitCount shr 31 forces the result to 0.
     */
    override fun nextBits(bitCount: Int): Int = impl().nextInt() ushr (32 - bitCount) and (-bitCount shr 31)
    override fun nextInt(): Int = impl().nextInt()
    override fun nextLong(): Long = impl().nextLong()
}
