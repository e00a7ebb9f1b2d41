/*
 * Tracks each config code's lifecycle in a ConfigCacheEntry, kept in a concurrent map and created
 * on first lookup. Callers report events: bundled or cached configs, check and download starts,
 * deletion, failure and installed download tasks. Each handler copies the event's type, version or
 * path into the entry before moveTo stores the new state, logs it and calls every observer. Codes
 * are listed separately in a copy-on-write list that ignores duplicates.
 */
package cloud.torranor.source

import app.checkupdate.ConfigCacheEntry
import app.checkupdate.ConfigData
import app.cloudconfig.DirConfig
import app.cloudconfig.ProductConfigManager
import app.logger.Logger
import sdk.tracking.ConfigTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps one trace per config code and moves it through its states (see util.ConfigStates),
 * telling the trace's observers of each change.
 */
class ConfigStateListener(
    private val owner: ProductConfigManager,
    private val dirConfig: DirConfig,
    private val logger: Logger
) : ConfigTask.StateListener {

    private val codes = CopyOnWriteArrayList<String>()
    private val traces = ConcurrentHashMap<String, ConfigCacheEntry>()

    fun addConfigCodes(configCodes: List<String>) {
        configCodes.forEach { codes.addIfAbsent(it) }
    }

    /**
     * Returns a snapshot copy, so codes added later do not appear in it.
     */
    fun configCodes(): List<String> = codes.toList()

    /**
     * Every caller gets the same entry for an id; if two threads race, one freshly built entry is
     * discarded and the stored one is returned.
     */
    fun trace(configId: String): ConfigCacheEntry =
        traces.getOrPut(configId) { ConfigCacheEntry(configId, dirConfig) }

    fun mapConfigId(configId: String): ConfigCacheEntry = trace(configId)

    /** Codes whose trace has neither loaded nor failed yet. */
    fun pendingConfigs(): List<String> = codes.filter { trace(it).state < LOADED }

    /** Bundled configs copied at start. */
    fun onConfigsLoaded(configs: List<ConfigData>) = notifyUpdated(configs)

    /** Configs found in the local cache: each becomes loaded with its stored data path. */
    fun notifyUpdated(configs: List<*>) {
        // Items that are not ConfigData are skipped without notice.
        configs.filterIsInstance<ConfigData>().forEach {
            val trace = trace(it.configId)
            trace.configType = it.configType
            trace.configVersion = it.configVersion
            // The path is rebuilt from version, type and id through dirConfig rather than read
            // from the data.
            trace.configPath = dirConfig.getFilePath(it.configVersion, it.configType, it.configId)
            moveTo(trace, LOADED)
        }
    }

    fun onCheckStart(configId: String) = moveTo(trace(configId), CHECKING)

    fun onDownloadStart(configType: Int, version: Int, configId: String) {
        val trace = trace(configId)
        trace.configType = configType
        moveTo(trace, DOWNLOADING)
    }

    fun onConfigDeleted(configType: Int, version: Int, configId: String, path: String) {
        val trace = trace(configId)
        trace.configType = configType
        trace.configVersion = version
        trace.configPath = path
        moveTo(trace, DELETED)
    }

    /** The code goes into the trace's type; a non-zero configType is kept on the trace. */
    fun onConfigLoadFailed(configType: Int, configId: String, errorCode: Int, e: Throwable) {
        val trace = trace(configId)
        if (configType != 0) trace.configType = configType
        trace.type = errorCode
        logger.warn("ConfigState", "config[$configId] failed ($errorCode): ${e.message}")
        moveTo(trace, FAILED)
    }

    fun reportNetworkType(networkType: String) {
        logger.debug("ConfigState", "no config url, network type is $networkType")
    }

    /** State 4 of a download task means its config is installed at path. */
    override fun onTaskStateChanged(task: ConfigTask, state: Int, path: String?) {
        // Any other state, or a missing path, leaves the trace untouched.
        if (state != 4 || path == null) return
        val trace = trace(task.configCode)
        trace.configType = task.configType
        trace.configVersion = task.version
        trace.configPath = path
        // Marked ready before moveTo, so observers already see the config as ready when they
        // receive UPDATED.
        dirConfig.markConfigReady(task.configCode, task.version)
        moveTo(trace, UPDATED)
    }

    private fun moveTo(trace: ConfigCacheEntry, state: Int) {
        trace.state = state
        // The detail flag is true only for FAILED, since 200 is the only state constant at or
        // above FAILED.
        logger.debug("ConfigState", "state changed: ${trace.describe(state >= FAILED)}")
        // Observers run on the reporting thread, in order, and one that throws stops the rest and
        // the caller.
        trace.observers.forEach { it(state) }
    }

    /**
     * States are ordered numbers: pendingConfigs treats values below LOADED (0, CHECKING,
     * DOWNLOADING) as pending, and FAILED is the largest.
     */
    companion object {
        const val CHECKING = 1
        const val DOWNLOADING = 2
        const val LOADED = 10
        const val UPDATED = 101
        const val DELETED = 102
        const val FAILED = 200
    }
}
