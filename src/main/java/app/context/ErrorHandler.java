/*
 * Declares release, error-handling and summary-string methods for implementers to provide.
 */
package app.context;

public interface ErrorHandler {
    void release();

    boolean handleError(Throwable throwable);

    String getSummary();
}
