package util.sequence

import a1.AppConfig
import h8.EmptyList

open class SequenceUtils : SequenceBase() {
    companion object {
        @JvmStatic
        fun <T> toList(source: ElementSequence<out T>): List<T> {
            return source.iterator().run {
                // An empty source returns the shared EmptyList.instance rather than a new list.
                if (!hasNext()) EmptyList.instance
                else {
                    val result = mutableListOf<T>()
                    val first = next()
                    // One element gives a singleton list; only two or more fill the mutable
                    // result.
                    if (!hasNext()) AppConfig.singletonList(first)
                    else {
                        result.add(first)
                        while (hasNext()) result.add(next())
                        result
                    }
                }
            }
        }
    }
}
