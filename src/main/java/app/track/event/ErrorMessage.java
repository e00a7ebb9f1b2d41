/*
 * Builds a log message from a stored exception only when asked, choosing a prefix by kind code.
 */
package app.track.event;

import logging.MessageSupplier;

public final class ErrorMessage implements MessageSupplier {
    public final int kind;
    public final Exception error;

    public ErrorMessage(Exception error, int kind) {
        this.kind = kind;
        this.error = error;
    }

    @Override
    public final String get() {
        int kind = this.kind;
        Throwable error = this.error;
        // Only kinds 1 and 2 add a prefix, e.g. "insert exception:" followed by the exception
        // text; every other kind, listed or not, returns toString alone.
        switch (kind) {
            case 0:
                return error.toString();
            case 1:
                return "insert exception:" + error;
            case 2:
                return "startService exception=" + error;
            case 3:
                return error.toString();
            case 4:
                return error.toString();
            case 5:
                return error.toString();
            case 6:
                return error.toString();
            default:
                return error.toString();
        }
    }

}
