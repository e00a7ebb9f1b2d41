/*
 * Holds one received response; body() returns the stored body, which is null when there was none.
 */
package app.net

/**
 * A response: status code, reason, headers (names in lower case) and the body, if any.
 */
class HttpResponse(val code: Int, val reason: String, val headers: Map<String, String>, private val body: ByteArray?) {
    fun body(): ByteArray? = body
}
