package app.random

import app.randombase.BaseRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : BaseRandom() {
    override fun nextLongInRange(from: Long, until: Long): Long {
        // from is inclusive and until exclusive; ThreadLocalRandom throws IllegalArgumentException
        // unless from < until.
        return ThreadLocalRandom.current().nextLong(from, until)
    }

    override fun getRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
