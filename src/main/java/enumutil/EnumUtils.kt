/*
 * Maps numeric environment codes to Env values by a linear search over the constants.
 */
package enumutil

/**
 * The api environments: 1 release, 2 pre, 3 test.
 */
enum class Env(val code: Int) {
    RELEASE(1), PRE(2), TEST(3);

    companion object {
        /**
         * Example: nameOf(2) gives "PRE" and nameOf(9) gives "UNKNOWN(9)".
         */
        fun nameOf(code: Int): String = values().firstOrNull { it.code == code }?.name ?: "UNKNOWN($code)"
    }
}

object EnumUtils {
    /** The ordinal of the env with this code, or -1 for an unknown code. */
    fun ordinal(code: Int): Int = Env.values().firstOrNull { it.code == code }?.ordinal ?: -1
}
