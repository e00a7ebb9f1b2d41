/*
 * Contract pairing a string key with a predicate over any value, including null.
 */
package app.lookup

interface KeyMatcher<T> {
    fun key(): String
    fun matches(value: Any?): Boolean
}
