/*
 * A checked exception that only wraps a cause, thrown by DebugFlagReader.
 */
package errors;

/**
 * The debug switch could not be read.
 */
public final class DebugException extends Exception {
    public DebugException(Throwable cause) {
        super(cause);
    }
}
