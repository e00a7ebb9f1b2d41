package app.core

/**
 * Reports the errors of loading configs.
 */
interface ConfigLoader {
    fun reportError(tag: String, throwable: Exception)
}
