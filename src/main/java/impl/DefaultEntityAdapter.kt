/*
 * adapt(key, template, args) builds the query and records the declared value type, plus the
 * element type for lists, in queryParams.types. It then starts a CloudObservable that calls back
 * into this same object as its CallAdapter. FACTORY offers an adapter only for return types
 * written as DataSource<X>.
 */
package impl

import api.EntityAdapter
import app.cloudconfig.CloudConfigCtrl
import checkupdate.RequestTemplate
import cloud.torranor.source.CallAdapter
import cloud.torranor.source.CloudObservable
import data.DataSource
import model.QueryParams
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Adapts a method returning DataSource<X> to an observable query of its config: X is a List of
 * entities, or one entity (the first found).
 */
class DefaultEntityAdapter(private val ctrl: CloudConfigCtrl, private val valueType: Type) :
    EntityAdapter<Any, DataSource<Any>>, CallAdapter {

    /**
     * Example: List<Item> sets isList, while Item or a raw List does not, since a raw List is not
     * a ParameterizedType.
     */
    private val isList = valueType is ParameterizedType && List::class.java.isAssignableFrom(valueType.rawType as Class<*>)

    override fun adapt(key: String, template: RequestTemplate, args: Array<Any>): DataSource<Any> {
        val queryParams = template.toQueryParams(args)
        queryParams.types.add(valueType)
        // The element type is added after the declared type, so types holds List<Item> and then
        // Item.
        if (isList) queryParams.types.add((valueType as ParameterizedType).actualTypeArguments[0])
        return CloudObservable<Any>(ctrl, key).query(queryParams, this)
    }

    /** Nothing found gives the @Default argument, or null (which the observable reports as an error). */
    @Suppress("UNCHECKED_CAST")
    override fun <R> adapt(queryParams: QueryParams, result: List<Any?>): R =
        (if (result.isEmpty()) queryParams.defaultValue else if (isList) result else result.first()) as R

    companion object {
        @JvmField
        val FACTORY: EntityAdapter.Factory = object : EntityAdapter.Factory {
            override fun get(returnType: Type?, annotations: Array<Annotation>?, ctrl: CloudConfigCtrl): EntityAdapter<*, *>? {
                // A raw DataSource is a plain Class rather than a ParameterizedType, so it is
                // refused as well.
                if (returnType !is ParameterizedType || returnType.rawType != DataSource::class.java) return null
                return DefaultEntityAdapter(ctrl, returnType.actualTypeArguments[0])
            }
        }
    }
}
