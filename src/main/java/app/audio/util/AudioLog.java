/*
 * Thin gate over android.util.Log that puts a fixed prefix on every tag and drops calls below a
 * level chosen once at class load from a debug flag. With the flag on, logLevel is DEBUG and
 * exception logs also carry the thread name. With the flag off, logLevel is INFO, so debug calls
 * write nothing.
 */
package app.audio.util;

import android.util.Log;

import debug.DebugFlagReader;
import errors.DebugException;

/**
 * 调试日志类
 */

public final class AudioLog {
    /**
     * A call writes only when its Log priority is at least logLevel.
     */
    public static int logLevel;
    /**
     * Set together with logLevel in the static block; only errorWithException reads it, to decide
     * whether to add the thread name.
     */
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
            logLevel = Log.INFO;
            debugEnabled = false;
        } else {
            logLevel = Log.DEBUG;
            debugEnabled = true;
        }
    }

    public static void debug(String tag, String message) {
        // A null message is replaced with an empty string, so Log always receives a non-null
        // message.
        if (message == null) {
            message = "";
        }
        if (logLevel <= Log.DEBUG) {
            Log.d("AudioMonitor.".concat(tag), message);
        }
    }

    public static void error(String tag, String message) {
        if (message == null) {
            message = "";
        }
        if (logLevel <= Log.ERROR) {
            Log.e("AudioMonitor.".concat(tag), message);
        }
    }

    public static void errorWithException(String tag, String message, Throwable throwable) {
        if (logLevel <= Log.ERROR) {
            // Only the throwable's message is written, not its stack trace, and a null throwable
            // gives just " exception:". Example: message "save" with a cause whose message is
            // "disk full" logs "save() exception:disk full".
            StringBuilder builder = new StringBuilder(" exception:");
            builder.append(throwable == null ? "" : throwable.getMessage());
            String detail = builder.toString();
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
        if (logLevel <= Log.INFO) {
            Log.i("AudioMonitor." + tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (message == null) {
            message = "";
        }
        if (logLevel <= Log.WARN) {
            Log.w("AudioMonitor.".concat(tag), message);
        }
    }
}
