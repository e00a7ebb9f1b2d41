/*
 * Lazily created singleton around the app's private SharedPreferences file, named after the
 * package with a "_preferences" suffix. Getters return fixed defaults for missing keys: false, -1
 * and the empty string. Setters write with apply, which updates memory at once and saves to disk
 * asynchronously.
 */
package app.audio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.oplus.audiomonitor.AudioApplication;

/**
 * 数据存储工具类
 */
public final class PrefsHelper {

    public static volatile PrefsHelper instance;

    public final SharedPreferences preferences;

    public PrefsHelper() {
        Context context = AudioApplication.appContext;
        preferences =
                context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking. The volatile field lets other threads see the instance only once it
     * is fully built. AudioApplication.appContext must be set before the first call.
     */
    public static PrefsHelper getInstance() {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper();
                }
            }
        }
        return instance;
    }

    public final boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public final int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public final String getString(String key) {
        return preferences.getString(key, "");
    }

    public final void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public final void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public final void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
