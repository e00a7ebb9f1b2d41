/*
 * Each report pairs a string tag with the exception that occurred.
 */
package app.core

/**
 * Reports the errors of loading configs.
 */
interface ConfigErrorReporter {
    fun reportError(tag: String, throwable: Exception)
}
