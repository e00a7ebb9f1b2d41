package util.sequence

import kotlin.sequences.Sequence as ElementSequence

class IteratorAdapter<T>(@JvmField val iterator: Iterator<T>) : ElementSequence<T> {
    /**
     * Returns the same wrapped iterator every call, so a second pass resumes where the first
     * stopped.
     */
    override fun iterator(): Iterator<T> = iterator
}
