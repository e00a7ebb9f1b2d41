/*
 * Ties each config to a data source built from its cache entry. The default factory casts
 * whichever provider it picks to EntityProvider<Any>. Changes then reach that provider through
 * onConfigUpdated, with a change type, config id and module name.
 */
package api

import android.content.Context
import app.checkupdate.ConfigCacheEntry
import impl.EntityDBProvider
import impl.EntityFileProvider
import cloud.torranor.source.FileConfigProvider

/**
 * The data source of one config, told when the config's data changes.
 */
interface EntityProvider<T> {

    fun onConfigUpdated(changeType: Int, configId: String, moduleName: String)

    interface Factory<T> {
        fun create(context: Context, config: ConfigCacheEntry): EntityProvider<T>
    }

    companion object {
        /**
         * Picks the provider by the config's type: 1 a database, 2 a single file, 3 a directory.
         */
        @JvmField
        val DEFAULT_FACTORY: Factory<Any> = object : Factory<Any> {
            @Suppress("UNCHECKED_CAST")
            override fun create(context: Context, config: ConfigCacheEntry): EntityProvider<Any> = when (config.configType) {
                2 -> EntityFileProvider(config)
                3 -> FileConfigProvider(config)
                else -> EntityDBProvider(config)
            } as EntityProvider<Any>
        }
    }
}
