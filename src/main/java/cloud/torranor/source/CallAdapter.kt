/*
 * Declares one generic conversion step, where the result type R is fixed by the caller, not by the
 * implementation.
 */
package cloud.torranor.source

import model.QueryParams

/**
 * Turns the entities a query found into the value the service method declares.
 */
interface CallAdapter {
    fun <R> adapt(queryParams: QueryParams, result: List<Any?>): R
}
