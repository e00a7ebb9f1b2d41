/*
 * A step-1 progression of Longs from start to end, iterated by LongProgressionIterator.
 */
package app.range

/**
 * 等差数列布
 */
open class LongProgression
internal constructor(
    start: Long, // kotlin.Long
    end: Long // kotlin.Long
) : Iterable<Long> {
    val first = start
    val last = finalElement(start, end)
    val step = 1L

    override fun iterator(): Iterator<Long> {
        return LongProgressionIterator(first, last, step)
    }
}

/**
 * With modulus 1 every remainder is zero, so this returns end unchanged; finalElement(3, 7) is 7.
 */
private fun finalElement(start: Long, end: Long): Long {
    val endRem = (end % 1)
    val endMod = if (endRem < 0) endRem + 1 else endRem
    val startRem = start % 1
    val startMod = if (startRem < 0) startRem + 1 else startRem
    val diffRem = (endMod - startMod) % 1
    return end - if (diffRem < 0) diffRem + 1 else diffRem
}
