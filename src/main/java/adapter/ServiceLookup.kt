/*
 * Resolves a service class to its config id and type.
 */
package adapter

import annotations.Key

/**
 * Gives the config id (first) and config type (second) that a service class reads.
 */
interface ServiceLookup {
    fun lookup(service: Class<*>): Pair<String, Int>

    companion object {
        /**
         * Reads the service's own @Key; a service without one gives ("", 0), the type unset.
         */
        @JvmField
        val DEFAULT: ServiceLookup = object : ServiceLookup {
            override fun lookup(service: Class<*>): Pair<String, Int> {
                // Only the class-level @Key is read, and the type slot is always 0. A @Key without
                // configId gives its empty default.
                return Pair(service.getAnnotation(Key::class.java)?.configId ?: "", 0)
            }
        }
    }
}
