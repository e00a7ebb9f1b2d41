package util.sequence

/**
 * A wrapper that makes [Sequence] [Iterable].
 */
internal class IterableWrapper<T>(sequence: Sequence<T>) : Iterable<T> {
    @JvmField
    val source: Sequence<T> = sequence

    override fun iterator(): Iterator<T> = source.iterator()
}
