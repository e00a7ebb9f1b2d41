package s8

class b_2: a_2() {
    val e = ThreadLocal.withInitial { java.util.Random() }
    /**
     * Asks e for the generator on every call instead of keeping one here.
     */
    override fun e(): java.util.Random {
        return e.get() as java.util.Random
    }
}
