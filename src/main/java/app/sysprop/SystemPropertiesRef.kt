/*
 * Looks up android.os.SystemProperties by reflection once, on first access to this object, so
 * callers must handle a null class.
 */
package app.sysprop

import util.Utils

object SystemPropertiesRef {
    // Null when android.os.SystemProperties cannot be loaded
    @JvmField
    val systemPropertiesClass: Class<*>? = try {
        Class.forName("android.os.SystemProperties")
    } catch (e: ClassNotFoundException) {
        Utils.logger?.i("SysteProperty", e.message ?: "findClassError", e, arrayOf<Any>())
        null
    }
}
