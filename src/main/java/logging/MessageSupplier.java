/*
 * TaskLogger calls get only once its level check passes.
 */
package logging;

/**
 * A log text that is built only when it is written.
 */
public interface MessageSupplier {
    String get();
}
