package util.sequence

import kotlin.sequences.Sequence as ElementSequence
import kotlin.sequences.Sequence as SourceIterable

/**
 * A wrapper that makes [SourceIterable] [Iterable].
 */
internal class IterableWrapper<T>(sourceIterable: SourceIterable<T>) : Iterable<T> {
    /**
     * Stored as an ElementSequence, so every SourceIterable passed in must also be one.
     */
    @JvmField
    val source: ElementSequence<T> = sourceIterable

    override fun iterator(): Iterator<T> = source.iterator()
}
