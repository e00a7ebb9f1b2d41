/*
 * Describes one outgoing request as a URL, header map and timeout, put together through Builder's
 * chained setters and finished by build.
 */
package app.net

/**
 * A GET request of the cloud config client.
 */
class HttpRequest(val url: String, val headers: Map<String, String>, val timeout: Int) {

    class Builder {
        private var url = ""
        private val headers = LinkedHashMap<String, String>()
        /**
         * Used when setTimeout is never called; like setTimeout's argument, the value is in
         * milliseconds.
         */
        private var timeout = 10000

        fun setUrl(url: String) = apply { this.url = url }

        /**
         * A repeated name replaces the earlier value, and LinkedHashMap keeps headers in the order
         * they were first added.
         */
        fun header(name: String, value: String) = apply { headers[name] = value }

        fun setTimeout(millis: Int) = apply { timeout = millis }

        fun build() = HttpRequest(url, headers, timeout)
    }
}
