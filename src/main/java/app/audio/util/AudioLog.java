package app.audio.util;

import android.util.Log;

import debug.DebugFlagReader;
import errors.DebugException;

/**
 * 调试日志类
 */

public final class AudioLog {
    /**
     * Android Log priorities: 3 DEBUG, 4 INFO, 5 WARN, 6 ERROR. A call writes only when its
     * priority is at least logLevel.
     */
    public static int logLevel;
    public static boolean debugEnabled;

    static {
        boolean enabled;
        try {
            enabled = DebugFlagReader.isDebugEnabled();
        } catch (DebugException e) {
            Log.e("DebugLog", "getBoolean error !", e);
            enabled = false;
        }

        if (!enabled) {
            logLevel = 4;
            debugEnabled = false;
        } else {
            logLevel = 3;
            debugEnabled = true;
        }
    }

    public static void debug(String tag, String message) {
        if (message == null) {
            message = "";
        }
        if (logLevel <= 3) {
            Log.d("AudioMonitor.".concat(tag), message);
        }
    }

    public static void error(String tag, String message) {
        if (message == null) {
            message = "";
        }
        if (logLevel <= 6) {
            Log.e("AudioMonitor.".concat(tag), message);
        }
    }

    public static void errorWithException(String tag, String message, Throwable throwable) {
        if (logLevel <= 6) {
            StringBuilder builder = new StringBuilder(" exception:");
            // A null throwable leaves " exception:" with nothing after it.
            builder.append(throwable == null ? "" : throwable.getMessage());
            String detail = builder.toString();
            // The thread name is prefixed only while debug is enabled.
            if (debugEnabled) {
                Log.e("AudioMonitor.".concat(tag), "(" + Thread.currentThread().getName() + ")" + message + "() " + detail);
                return;
            }
            Log.e("AudioMonitor.".concat(tag), message + "() " + detail);
        }
    }

    public static void info(String tag, String message) {
        if (message == null) {
            message = "";
        }
        if (logLevel <= 4) {
            Log.i("AudioMonitor." + tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (message == null) {
            message = "";
        }
        if (logLevel <= 5) {
            Log.w("AudioMonitor.".concat(tag), message);
        }
    }
}
