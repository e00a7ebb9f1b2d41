/*
 * Null-tolerant wrappers over one SharedPreferences: until sharedPreferences is set, reads give
 * null or 0 and writes are dropped.
 */
package prefs

import android.content.SharedPreferences

/**
 * The per-process preferences ("common-<process>") that keep the interval parameter and the last
 * check time. Set by CloudConfigCtrl.initialize.
 */
object Prefs {
    @JvmStatic
    var sharedPreferences: SharedPreferences? = null

    fun getString(key: String): String? = sharedPreferences?.getString(key, null)

    fun getLong(key: String): Long = sharedPreferences?.getLong(key, 0L) ?: 0L

    /**
     * apply commits to memory at once and to disk in the background, so a read right after already
     * sees the new value.
     */
    fun save(key: String, value: String) {
        sharedPreferences?.edit()?.putString(key, value)?.apply()
    }

    fun putLong(key: String, value: Long) {
        sharedPreferences?.edit()?.putLong(key, value)?.apply()
    }
}
