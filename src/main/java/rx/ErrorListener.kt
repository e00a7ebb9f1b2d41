/*
 * A single-method callback given the Throwable a query failed with.
 */
package rx

/**
 * Takes the errors of an observable query.
 */
interface ErrorListener {
    fun onError(e: Throwable)
}
