/*
 * Wraps one named SharedPreferences file, opened lazily on the first read or write. Writes use
 * apply, so they return before reaching disk, while clearPrefs commits synchronously to a file the
 * caller names. Missing booleans read as false and missing ints as the given default.
 */
package app.cloudconfig

import android.content.Context
import android.content.SharedPreferences
import java.io.File

class PrefsStore(context: Context, spkey: String) {

    /**
     * Points at the app's shared_prefs folder, which DirConfig lists to find preference files of
     * other conditions.
     */
    val sharedPrefsDir = lazy {
        File(context.dataDir, "shared_prefs")
    }

    private val prefsProvider = lazy { context.getSharedPreferences(spkey, Context.MODE_PRIVATE) }
    private fun getPrefs(): SharedPreferences = prefsProvider.value
    fun getBoolean(key: String): Boolean {
        return getPrefs().getBoolean(key, false)
    }
    fun putFlag(key: String) {
        getPrefs().edit().putBoolean(key, true).apply()
    }
    fun getInt(key: String, default: Int): Int {
        return getPrefs().getInt(key, default)
    }
    fun putInt(key: String, value: Int) {
        getPrefs().edit().putInt(key, value).apply()
    }
    fun remove(key: String){
        getPrefs().edit().remove(key).apply()
    }

    companion object {
        fun clearPrefs(context: Context, name: String) {
            val editor = context.getSharedPreferences(name, android.content.Context.MODE_PRIVATE).edit()
            editor.clear()
            editor.commit()
        }
    }
}
