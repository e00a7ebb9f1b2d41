/*
 * Provides one shared handler that only logs an uncaught throwable with its stack trace through
 * AudioLog and does not pass it on to any other handler.
 */
package net.syrovel;

import app.audio.util.AudioLog;

public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

    public static final UncaughtExceptionLogger instance = new UncaughtExceptionLogger();

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        AudioLog.errorWithException("MyUncaughtException", "MyUncaughtException", e);
    }
}
