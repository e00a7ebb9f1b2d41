/*
 * Static helpers: logException hands its arguments to AudioLog.errorWithException with the tag
 * moved first, and the joiners build strings by plain concatenation.
 */
package logging;

import app.audio.util.AudioLog;

/**
 * Logs a message with its exception under a tag, and joins the parts of file names.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void logException(String message, Throwable throwable, String tag) {
        AudioLog.errorWithException(tag, message, throwable);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Appends to the caller's builder, which keeps the added text after the call.
     */
    public static String appendToString(StringBuilder builder, String middle, String end) {
        return builder.append(middle).append(end).toString();
    }
}
