/*
 * The Long counterpart of the Int iterator: it yields first, first + step and so on, and turns
 * invalid once it returns end, so end must be reachable in whole steps.
 */
package app.range

import kotlin.collections.LongIterator
import java.util.NoSuchElementException

class LongProgressionIterator internal constructor(first: Long, internal val end: Long, internal val step: Long) : LongIterator() {

    /**
     * For first 5, end 3 and step 1 it starts invalid, and nextLong throws at once.
     */
    internal var valid = if (step > 0) first <= end else first >= end
    internal var next = if (valid) first else end

    override fun hasNext(): Boolean {
        return valid
    }

    override fun nextLong(): Long {
        val value = next
        if (value == end) {
            if (!valid) throw NoSuchElementException()
            valid = false
        } else {
            next += step
        }
        return value
    }
}
