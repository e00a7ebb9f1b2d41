/*
 * Walks from first toward end in steps of step, returning one Int per call and stopping exactly on
 * end.
 */
package app.range

import kotlin.collections.IntIterator
import java.util.NoSuchElementException

class IntProgressionIterator
internal constructor(
    first: Int, // kotlin.Int
    internal val end: Int, // kotlin.Int
    internal val step: Int // kotlin.Int
) : IntIterator() {

    // An empty walk starts invalid, so the first nextInt throws.
    internal var valid = if (step > 0) first <= end else first >= end
    internal var next = if (valid) first else end

    override fun hasNext(): Boolean { // kotlin.Boolean
        return valid
    }

    override fun nextInt(): Int { // kotlin.Int
        val value = next
        // Because it stops on equality, end is never stepped past, and nothing overflows at the
        // Int limits. The rule is that end must be reachable from first in whole steps: first 1,
        // end 5, step 2 yields 1, 3, 5.
        if (value == end) {
            if (!valid) throw NoSuchElementException()
            valid = false
        } else {
            next += step
        }
        return value
    }
}
