/*
 * Resolves a data provider for one key at construction, then answers queries by reading from that
 * provider and passing the rows to a CallAdapter. Database rows go through a converter that
 * findConverter picks from the configured list. FileConfigProvider reads file-backed configs, and
 * plain file providers yield their file. queryEntities never throws: any exception is logged, and
 * the adapter gets an empty list instead. Subclasses override query and reuse queryEntities.
 */
package cloud.torranor.source

import app.logger.Logger
import app.cloudconfig.CloudConfigCtrl
import api.EntityConverter
import api.EntityProvider
import api.MapConverter
import impl.EntityDBProvider
import impl.EntityFileProvider
import model.Entity
import model.QueryParams
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

open class BaseObservable<T> internal constructor(
    private val cloudConfig: CloudConfigCtrl,
    protected val observableKey: String
) {

    protected val tag = "Observable[$observableKey]"

    companion object {
        /**
         * Rewrites the map in place, so the caller's QueryParams sees the converted entries; a
         * null or empty map, or a converter that is not a MapConverter, is left alone.
         */
        private fun applyConverterMap(converter: EntityConverter?, map: MutableMap<String, String>?) {
            if (null != map && map.isNotEmpty() && converter is MapConverter) {
                val convertedMap = converter.convertMap(map)
                map.clear()
                map.putAll(convertedMap)
            }
        }
    }

    // the header and param maps are converted only once
    private val loggedOnce = AtomicBoolean(false)

    private val entityProvider: EntityProvider<*>

    fun findConverter(queryParams: QueryParams): EntityConverter {
        val converters = this.cloudConfig.entityConverters
        val resultType = queryParams.types.last()
        // Only factories after the first null entry are tried; with no null, indexOf gives -1 and
        // the search starts at index 0, so [A, null, B, C] tries B then C.
        val skip = (converters as List<EntityConverter.Converter?>).indexOf(null)
        for (i in skip + 1 until converters.size) {
            // The first factory that returns a non-null converter for the last requested type
            // wins.
            val adapter = converters[i].create(cloudConfig, resultType)
            if (adapter != null) {
                val headers = queryParams.headers
                val params = queryParams.params
                if ((null != headers && headers.isNotEmpty()) || (null != params && params.isNotEmpty())) {
                    // The flag belongs to the instance, so maps in later queries on the same
                    // observable reach the adapter unconverted.
                    if (!loggedOnce.get()) {
                        applyConverterMap(adapter, headers)
                        applyConverterMap(adapter, params)
                        loggedOnce.set(true)
                    }
                }
                return adapter
            }
        }

        // Reached only when no factory matched; the message lists every factory tried, in order.
        val builder = StringBuilder("Could not locate converter from ")
        builder.append(Entity::class.java)
        builder.append(" to ").append(resultType).append(".\n")
        builder.append("  Tried:")
        for (i in skip + 1 until converters.size) {
            builder.append("\n   * ").append(converters[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    open fun <R> query(queryParams: QueryParams, adapter: CallAdapter): R {
        return queryEntities<R>(queryParams, adapter)
    }

    protected fun <R> queryEntities(queryParams: QueryParams, adapter: CallAdapter): R {
        var queryResult: List<Any?> = emptyList()
        val key = observableKey
        val config = cloudConfig
        val provider = entityProvider

        try {
            when (provider) {
                is EntityDBProvider -> {
                    val converter = findConverter(queryParams)
                    queryResult = provider.query(queryParams).filterNotNull().map {
                        // A null from the converter keeps the raw row rather than dropping it.
                        converter.convert(it) ?: it
                    }
                }
                is FileConfigProvider -> queryResult = provider.queryAll(queryParams)
                is EntityFileProvider -> {
                    // Reopens the file when the configured path has moved, so the result follows
                    // the current path.
                    if (provider.file.absolutePath != provider.config.configPath) {
                        provider.file = File(provider.config.configPath)
                    }
                    queryResult = listOf(provider.file)
                }
            }

            Logger.verbose(
                config.logger,
                "Query[$key]",
                "\n$queryParams, \nEntityProvider：${provider::class.java.simpleName}, \nQueryResult：$queryResult"
            )

            return adapter.adapt<R>(queryParams, queryResult)

        } catch (e: Exception) {
            Logger.error(
                config.logger,
                "Query[$key]",
                "query entities failed , reason is $e"
            )
        }

        // Reached only after an exception, since the try block returns on success.
        return adapter.adapt<R>(queryParams, emptyList())
    }

    init {
        val overrides = cloudConfig.configTypeOverrides
        // Keys missing from the override map use type 0.
        val overrideType = if (overrides.containsKey(observableKey)) overrides[observableKey]!! else 0
        this.entityProvider = this.cloudConfig.getProvider(
            observableKey,
            overrideType,
            false
        )
    }

}
