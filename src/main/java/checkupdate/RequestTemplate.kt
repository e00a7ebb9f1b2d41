/*
 * Holds a config id and an adapter array with one slot per parameter. toQueryParams builds a new
 * QueryParams for that id and lets each adapter write its matching argument. Builder gathers a
 * Method's reflective data (method annotations, per-parameter annotations and generic parameter
 * types) and records which parameter indices are optional or named, in insertion order.
 */
package checkupdate

import app.cloudconfig.CloudConfigCtrl
import app.service.config.ParamAdapter
import model.QueryParams
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * A parsed service method: the config it reads and one adapter (or none) per parameter. It turns
 * the arguments of a call into the query.
 */
class RequestTemplate(val configId: String, val paramAdapters: Array<ParamAdapter<*>?>) {

    @Suppress("UNCHECKED_CAST")
    fun toQueryParams(args: Array<Any>): QueryParams {
        val query = QueryParams(configId)
        // Adapters and arguments are matched by position, and a null adapter skips its argument. A
        // missing argument reaches its adapter as null: with three adapters and two arguments, the
        // third gets null.
        paramAdapters.forEachIndexed { i, adapter -> (adapter as ParamAdapter<Any>?)?.apply(query, args.getOrNull(i)) }
        return query
    }

    /**
     * Reads the method's annotations and parameter types for ServiceMethod.Factory.
     */
    class Builder(val configContext: CloudConfigCtrl, val method: Method) {
        val methodAnnotations: Array<Annotation> = method.annotations
        val paramAnnotations: Array<Array<Annotation>> = method.parameterAnnotations
        val paramTypes: Array<Type>? = method.genericParameterTypes
        /**
         * Stays null until an adapter array is assigned.
         */
        var paramAdapters: Array<ParamAdapter<*>?>? = null

        /** Parameters that may be left out (a default value or a field filter), with their types. */
        val optionalParameters = LinkedHashMap<Int, Type>()

        /** Parameters that name what is read (a query map or a path), with their types. */
        val namedParameters = LinkedHashMap<Int, Type>()

        fun markOptionalParameter(index: Int, type: Type) {
            optionalParameters[index] = type
        }

        fun markNamedParameter(index: Int, type: Type) {
            namedParameters[index] = type
        }
    }
}
