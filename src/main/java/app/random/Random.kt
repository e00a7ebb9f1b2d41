/*
 * Base random source whose subclasses supply raw bits, ints and longs, from which nextLong(from,
 * until) derives a bounded value. The companion Default forwards every call to an implementation
 * chosen once by Android SDK level.
 */
package app.random

import java.io.Serializable

abstract class Random {

    abstract fun nextBits(bitCount: Int): Int
    abstract fun nextInt(): Int
    abstract fun nextLong(): Long

    // Uniform value in [from, until): bit masking for power-of-two ranges, rejection sampling otherwise
    open fun nextLong(from: Long, until: Long): Long {
        if (until <= from) {
            throw IllegalArgumentException("Random range is empty: [$from, $until).")
        }
        val n = until - from
        if (n > 0L) {
            val rnd: Long
            // n is a power of two exactly when n and -n share only its single set bit. For n = 8,
            // nLow is 8 with 28 leading zeros, so nextBits(3) gives 0 to 7.
            if ((-n and n) == n) {
                val nLow = n.toInt()
                val nHigh = (n ushr 32).toInt()
                if (nLow != 0) {
                    rnd = nextBits(31 - Integer.numberOfLeadingZeros(nLow)).toLong() and 0xFFFFFFFFL
                } else if (nHigh != 1) {
                    // For n = 2^33, nLow is 0 and nHigh is 2, so one high bit shifted by 32 plus
                    // 32 unsigned low bits spans 0 to 2^33-1. For n = 2^32, the branch below uses
                    // just nextInt's 32 bits.
                    rnd = (nextBits(31 - Integer.numberOfLeadingZeros(nHigh)).toLong() shl 32) +
                            (nextInt().toLong() and 0xFFFFFFFFL)
                } else {
                    rnd = nextInt().toLong() and 0xFFFFFFFFL
                }
            } else {
                var bits: Long
                var v: Long
                do {
                    // ushr 1 keeps bits non-negative. A draw is rejected when bits - v + n - 1
                    // overflows, which means bits lies in the last partial block of n and would
                    // skew v toward small values.
                    bits = nextLong() ushr 1
                    v = bits % n
                } while (n - 1L + (bits - v) < 0L)
                rnd = v
            }
            return from + rnd
        }
        // The range overflows a Long: draw until the value falls inside it
        var r: Long
        do {
            r = nextLong()
        } while (!(from <= r && r < until))
        return r
    }

    companion object Default : Random(), Serializable {
        /**
         * Chosen once when Default initializes, and every forwarded call below uses this instance.
         */
        val Implementation: AbstractPlatformRandom =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ThreadLocalRandomSource()
            } else {
                FallbackThreadLocalRandom()
            }

        override fun nextBits(bitCount: Int): Int = Implementation.nextBits(bitCount)
        override fun nextInt(): Int = Implementation.nextInt()
        override fun nextLong(): Long = Implementation.nextLong()
        /**
         * Routes nextLong(from, until) to Implementation too, so any override there is used.
         */
        override fun nextLong(from: Long, until: Long): Long =
            Implementation.nextLong(from, until)
    }
}
