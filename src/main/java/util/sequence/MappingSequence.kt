/*
 * Maps a source lazily; each iterator call asks source for a new iterator, so the mapped sequence
 * can be walked again only when source can.
 */
package util.sequence

/**
 * A [Sequence] that returns the results of applying the given [transform] function
 * to each element.
 */
class MappingSequence<T, R>(sequence: Sequence<T>, transform: Function<R>)
    : Sequence<R> {

    @JvmField
    val source: Sequence<T> = sequence
    /**
     * The Function passed in must really be a (T) -> R, or construction throws a
     * ClassCastException.
     */
    @JvmField
    val transform: (T) -> R = transform as (T) -> R

    /**
     * Lazy: transform runs once per next() call, never ahead of it.
     */
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val sourceIterator = source.iterator()
        override fun next(): R = transform.invoke(sourceIterator.next())
        // Forwards directly, so the mapped sequence ends exactly where source ends and never skips
        // or adds elements.
        override fun hasNext(): Boolean = sourceIterator.hasNext()
    }
}
