/*
 * An inclusive Long range from first to last that is empty when first > last.
 */
package app.range

class LongRange internal constructor(start: Long, endInclusive: Long) : LongProgression(start, endInclusive) {

    override fun equals(other: Any?): Boolean {
        // Every empty range equals every other empty range, and hashCode gives them all -1 to
        // match.
        return other is LongRange && (first > last && other.first > other.last ||
                first == other.first && last == other.last)
    }

    override fun hashCode(): Int {
        // LongRange(0, 5) hashes to 31 * 0 + 5 = 5.
        return if (first > last) -1 else (31 * (first xor first.ushr(32)) + (last xor last.ushr(32))).toInt()
    }

    override fun toString(): String {
        return "$first..$last"
    }

    companion object {
        val EMPTY = LongRange(1, 0)
    }
}
