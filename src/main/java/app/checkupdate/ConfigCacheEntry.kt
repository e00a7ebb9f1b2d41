/*
 * Mutable record of one config. The observer list is copy-on-write, so observers can be added
 * while the list is being iterated.
 */
package app.checkupdate

import app.cloudconfig.DirConfig
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The record of one config: its type, version and data path, its load state and the last error
 * code, and the observers told of state changes. versionStore keeps the version on disk.
 */
class ConfigCacheEntry(val configId: String, val versionStore: DirConfig) {
    var configType = 0
    var configVersion = -1
    var configPath = ""
    var state = 0
    var type = 0
    val observers = CopyOnWriteArrayList<(Int) -> Unit>()

    fun registerObserver(observer: (Int) -> Unit) {
        // Registers a given lambda instance only once. Two separately created lambdas with the
        // same body are different objects, so both register.
        if (!observers.contains(observer)) observers.add(observer)
    }

    fun describe(withError: Boolean): String {
        return "ConfigTrace(configId=$configId, configType=$configType, configVersion=$configVersion, " +
                "configPath=$configPath, state=$state" + (if (withError) ", errorType=$type)" else ")")
    }
}
