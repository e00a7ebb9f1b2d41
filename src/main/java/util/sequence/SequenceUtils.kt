/*
 * Copies a sequence into a list, choosing the kind of list by how many elements the sequence
 * yields.
 */
package util.sequence

open class SequenceUtils : SequenceBase() {
    companion object {
        @JvmStatic
        fun <T> toList(source: Sequence<out T>): List<T> {
            return source.iterator().run {
                // An empty source returns the shared empty list rather than a new list.
                if (!hasNext()) emptyList()
                else {
                    val result = mutableListOf<T>()
                    val first = next()
                    // With exactly one element, an immutable single-element list is returned, so
                    // sequenceOf(7) gives listOf(7).
                    if (!hasNext()) listOf(first)
                    else {
                        result.add(first)
                        // With two or more elements, result is filled in iteration order, and only
                        // this case returns a mutable list.
                        while (hasNext()) result.add(next())
                        result
                    }
                }
            }
        }
    }
}
