/*
 * Answers queries for one cached config by reading its directory. A few config types return a
 * fixed result; otherwise a manifest file is decoded, and each item it lists is linked to a file
 * path found beside it. onConfigUpdated swaps in the new path and reports the file to the
 * registered change listener.
 */
package cloud.torranor.source

import api.EntityProvider
import app.checkupdate.ConfigCacheEntry
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import model.ConfigItem
import model.ConfigResult
import model.QueryParams

class FileConfigProvider(val config: ConfigCacheEntry) : EntityProvider<ConfigResult> {

    val configId = config.configId
    var configFile = File(config.configPath)

    var changeListener: ((configId: String, file: File) -> Unit)? = null

    fun queryAll(queryParams: QueryParams): List<ConfigResult> {
        val results = CopyOnWriteArrayList<ConfigResult>()

        val cache = ConcurrentHashMap<String, String>()
        val items = CopyOnWriteArrayList<ConfigItem>()

        // these states answer at once, without reading the config directory
        when (config.type) {
            -8 -> {
                // Each of these types returns one result with no items; any other type falls
                // through to the directory read.
                results.add(ConfigResult(configId, config.configType, emptyList(), null, false, 1))
            }
            -3 -> {
                results.add(ConfigResult(configId, -2, emptyList(), null, false, 1))
            }
            -2 -> {
                results.add(ConfigResult(configId, -3, emptyList(), null, false, 2))
            }
            -1 -> {
                results.add(ConfigResult(configId, config.configType, emptyList(), null, false, 1))
            }
        }
        if (results.isNotEmpty()) {
            return results
        }

        // A missing path or a plain file returns one default ConfigResult.
        if (configFile.exists() && configFile.isDirectory) {
            configFile.listFiles()?.forEach { file ->
                if (file.name == "TapManifest") {
                    val buffer = file.readBytes()
                    if (file.canRead() && buffer.isNotEmpty()) {
                        // A directory holds at most one file with this name, so results has at
                        // most one entry.
                        results.add(ConfigResult.ADAPTER.decode(buffer))
                    }
                } else {
                    cache[file.name] = file.absolutePath
                }
            }
            // A directory without a manifest yields the default result, as a missing path does.
            if (results.isEmpty()) return listOf(ConfigResult())
            // Each manifest item is given the path of the first indexed file whose name contains
            // the item's name, or none when no file matches.
            results[0].items.forEach {
                // Item names are asserted non-null here; for an item named "abc", both "abc.json"
                // and "xabc" match.
                val map = cache.filterKeys { name -> name.contains(it.name!!) }
                items.add(ConfigItem(it.name, it.type, it.time, map.values.firstOrNull(), it.unknownFields))
            }

            val first = results[0]
            // Replaces the decoded result with a copy that carries the resolved items, with its
            // last two values changed to true and 0.
            results[0] = ConfigResult(first.name, first.type, items, first.version, true, 0, first.unknownFields)
        } else {
            return listOf(ConfigResult())
        }

        return results
    }

    override fun onConfigUpdated(changeType: Int, configId: String, moduleName: String) {
        val file = File(config.configPath)
        // Updates for other ids, or for a path that no longer exists, are ignored.
        if (config.configId == configId && file.exists()) {
            configFile = file
            changeListener?.invoke(this.configId, file)
        }
    }

}
