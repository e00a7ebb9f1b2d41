/*
 * Gives each thread its own java.util.Random, created on that thread's first use, so threads never
 * share generator state.
 */
package app.random

class FallbackThreadLocalRandom: AbstractPlatformRandom() {
    val implStorage = ThreadLocal.withInitial { java.util.Random() }
    /**
     * Asks implStorage for the generator on every call instead of keeping one here.
     */
    override fun impl(): java.util.Random {
        return implStorage.get()
    }
}
