package app.buildinfo

import util.Utils

/**
 * Holds the hidden android.os.SystemProperties class looked up by reflection,
 * or null when it cannot be found.
 */
object SystemPropertiesHolder {
    @JvmField
    val systemPropertiesClass: Class<*>?

    init {
        // Looked up once at first use; a ClassNotFoundException is logged and leaves null, so
        // callers must check.
        systemPropertiesClass = try {
            Class.forName("android.os.SystemProperties")
        } catch (e: ClassNotFoundException) {
            Utils.logger?.info("SystemPropertyReflect", e.message ?: "findClassError", e, arrayOf<Any>())
            null
        }
    }
}
