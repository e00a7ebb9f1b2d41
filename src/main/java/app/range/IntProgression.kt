package app.range

/**
 * The base progression of [IntRange], as [LongProgression] is of [LongRange].
 */
open class IntProgression internal constructor(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
    val first = start
    val last = endInclusive

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)
}
