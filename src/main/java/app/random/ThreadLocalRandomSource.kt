package app.random

import s8.a_2
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : a_2() {
    override fun d(from: Long, until: Long): Long {
        // from is inclusive and until exclusive; ThreadLocalRandom throws IllegalArgumentException
        // unless from < until.
        return ThreadLocalRandom.current().nextLong(from, until)
    }

    override fun e(): Random {
        return ThreadLocalRandom.current()
    }
}
