/*
 * An inclusive Int range with step 1, built on IntProgression, whose equality and hash treat all
 * empty ranges alike.
 */
package app.range

class IntRange internal constructor(first: Int, last: Int) : IntProgression(first, last, 1) {

    /**
     * All empty progressions are equal whatever their bounds. This matches hashCode giving -1 for
     * every empty one.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is IntRange) {
            (isEmpty() && other.isEmpty()) || (first == other.first && last == other.last)
        }
        else false
    }

    override fun hashCode(): Int {
        // Example: 2..5 hashes to 2*31+5 = 67, and a large product simply wraps around.
        return if (isEmpty()) -1 else (first * 31 + last)
    }

    override fun isEmpty(): Boolean {
        return first > last
    }

    override fun toString(): String {
        // An empty range prints its own bounds, such as 1..0, even though it equals every other
        // empty range.
        return "$first..$last"
    }

    companion object {
        /**
         * 1..0 is the shared empty value.
         */
        val EMPTY = IntRange(1, 0)
    }
}
