/*
 * The request url and the exception may each be null.
 */
package api

/**
 * Receives the errors of the cloud config client.
 */
interface ErrorCallback {
    fun onError(reqUrl: String?, exception: Exception?)
}
