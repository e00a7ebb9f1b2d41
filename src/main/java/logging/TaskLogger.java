/*
 * Each method compares AudioLog.logLevel with an android.util.Log priority before calling the
 * supplier, so a quieter level skips both building and writing the text.
 */
package logging;

import android.util.Log;

import app.audio.util.AudioLog;

/**
 * Logs a supplied message; the text is built only when its level is written.
 */
public final class TaskLogger {
    private TaskLogger() {
    }

    public static void log(String tag, MessageSupplier supplier) {
        // Log.DEBUG is 3, INFO 4 and ERROR 6: with logLevel 4, debug text is never built while
        // info and error text is.
        if (AudioLog.logLevel <= Log.DEBUG) {
            AudioLog.debug(tag, supplier.get());
        }
    }

    public static void logMessage(String tag, MessageSupplier supplier) {
        if (AudioLog.logLevel <= Log.INFO) {
            AudioLog.info(tag, supplier.get());
        }
    }

    public static void logError(String tag, MessageSupplier supplier) {
        if (AudioLog.logLevel <= Log.ERROR) {
            AudioLog.error(tag, supplier.get());
        }
    }
}
