/*
 * Presents an existing iterator as a Sequence, handing out that one iterator on every traversal.
 */
package util.sequence

class IteratorAdapter<T>(@JvmField val iterator: Iterator<T>) : Sequence<T> {
    override fun iterator(): Iterator<T> = iterator
}
