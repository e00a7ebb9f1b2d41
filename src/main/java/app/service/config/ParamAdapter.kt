/*
 * Each adapter writes one service-method argument into a QueryParams, as the default result, a
 * field filter, extra parameters or the path header. RequestTemplate keeps one adapter per
 * parameter and calls apply with the argument at the same position. Adapters run in parameter
 * order, so a later one that writes the same params key replaces the earlier value.
 */
package app.service.config

import model.QueryParams
import util.ServiceMethodChecks
import java.lang.reflect.Method

/**
 * Applies one argument of a service call to its query.
 */
abstract class ParamAdapter<T> {

    abstract fun apply(query: QueryParams, value: T?)

    /**
     * The argument is the default result, given back when nothing matches.
     */
    class DefaultParamAdapter<T>(private val index: Int, private val method: Method) : ParamAdapter<T>() {
        override fun apply(query: QueryParams, value: T?) {
            query.defaultValue = value
        }
    }

    /**
     * Only entities whose field fieldName equals the argument match.
     */
    class FieldParamAdapter<T>(private val method: Method, private val index: Int, private val fieldName: String) : ParamAdapter<T>() {
        override fun apply(query: QueryParams, value: T?) {
            // A null argument adds no filter; any other value is stored as its toString text, so
            // 42 becomes "42".
            if (value != null) query.params[fieldName] = value.toString()
        }
    }

    /**
     * A map argument whose entries are added to the query parameters.
     */
    class QueryParamAdapter<T>(private val index: Int, private val method: Method) : ParamAdapter<T>() {
        override fun apply(query: QueryParams, value: T?) {
            if (value == null) return
            // An argument that is not a Map fails the call with an error that names the method and
            // the parameter index.
            if (value !is Map<*, *>) throw ServiceMethodChecks.paramError(method, index, "@Query parameter must be a Map")
            // Entries whose key or value is null are skipped, and the rest are stored as their
            // toString text.
            value.forEach { (k, v) -> if (k != null && v != null) query.params[k.toString()] = v.toString() }
        }
    }

    /**
     * The argument names the path to read inside the config; it goes into the headers as "path".
     */
    class PathParamAdapter<T>(private val index: Int, private val method: Method) : ParamAdapter<T>() {
        override fun apply(query: QueryParams, value: T?) {
            if (value != null) query.headers["path"] = value.toString()
        }
    }
}
