/*
 * Supplies randomness from the calling thread's ThreadLocalRandom, both for bounded longs and as
 * the Random returned by impl().
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : AbstractPlatformRandom() {
    override fun nextLong(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }

    override fun impl(): Random {
        return ThreadLocalRandom.current()
    }
}
