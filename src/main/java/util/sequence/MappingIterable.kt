package util.sequence

import kotlin.jvm.functions.Function1 as Transform
import kotlin.sequences.Sequence as ElementSequence
import kotlin.sequences.Sequence as SourceIterable

/**
 * An [ElementSequence] that returns the results of applying the given [transform] function
 * to each element.
 */
class MappingIterable<T, R>(sourceIterable: SourceIterable<T>, transform: Function<R>)
    : ElementSequence<R> {

    @JvmField
    val source: ElementSequence<T> = sourceIterable
    /**
     * The Function passed in must really be a Transform, or construction throws a
     * ClassCastException.
     */
    @JvmField
    val transform: Transform<T, R> = transform as Transform<T, R>

    /**
     * Lazy: transform runs once per next() call, never ahead of it.
     */
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val sourceIterator = source.iterator()
        override fun next(): R = transform.invoke(sourceIterator.next())
        override fun hasNext(): Boolean = sourceIterator.hasNext()
    }
}
