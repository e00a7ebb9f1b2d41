/*
 * Sends one request and returns its status, headers and body. The default opens a fresh
 * HttpURLConnection per request and applies one timeout to both connect and read. It disconnects
 * in finally, even when reading fails.
 */
package app.net

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.TimeoutException

/**
 * The HTTP client of the cloud config client. [DEFAULT] sends a GET through HttpURLConnection.
 */
interface HttpClient {

    @Throws(IOException::class, TimeoutException::class)
    fun execute(request: HttpRequest): HttpResponse

    companion object {
        @JvmField
        val DEFAULT: HttpClient = object : HttpClient {
            override fun execute(request: HttpRequest): HttpResponse {
                val connection = URL(request.url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = request.timeout
                    connection.readTimeout = request.timeout
                    request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                    val code = try {
                        // Reading the status performs the request. A socket timeout here becomes a
                        // TimeoutException, matching the declared throws.
                        connection.responseCode
                    } catch (e: SocketTimeoutException) {
                        throw TimeoutException(e.message)
                    }
                    // From 400 upward the body comes from errorStream, which can be null and then
                    // gives a null body.
                    val stream = if (code >= HttpURLConnection.HTTP_BAD_REQUEST) connection.errorStream else connection.inputStream
                    val body = stream?.use { it.readBytes() }
                    val headers = HashMap<String, String>()
                    // The status line has a null name and is skipped. Names are lower-cased and
                    // repeated values are joined with commas, so two values a and b become "a,b".
                    connection.headerFields.forEach { (name, values) ->
                        if (name != null && values.isNotEmpty()) headers[name.lowercase()] = values.joinToString(",")
                    }
                    return HttpResponse(code, connection.responseMessage ?: "", headers, body)
                } finally {
                    connection.disconnect()
                }
            }
        }
    }
}
