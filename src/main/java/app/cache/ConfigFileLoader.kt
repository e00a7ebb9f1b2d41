/*
 * Unpacks the gzip temp file of a downloaded config into its storage path and reports progress to
 * an optional ConfigTask listener. execute() builds the target path from the config id and
 * version, decompresses into it when the data is valid, then reports further states if the target
 * exists and returns its absolute path. The AtomicBoolean is shared by every call on one instance.
 */
package app.cache

import app.cloudconfig.DirConfig
import app.config.ConfigStorage
import app.core.Loadable
import okio.GzipSource
import okio.buffer
import okio.sink
import okio.source
import sdk.tracking.ConfigTask
import java.io.File
import java.sql.SQLException
import java.util.concurrent.atomic.AtomicBoolean

class ConfigFileLoader(val dirConfig: DirConfig, val config: SourceDownRet, val listener: ConfigTask?) : Loadable {

    val inProgress = AtomicBoolean(false)

    /**
     * Throws on first use if updateConfig is null; execute reads it first, so every call needs it
     * set.
     */
    val configInfo by lazy { config.updateConfig!! }

    val task by lazy { ConfigFilePathTask(this) }

    override fun execute(): String {
        val configFile = File(ConfigStorage.configFilePath(dirConfig, configInfo.configId, configInfo.configVersion, 2))
        if (config.dataValid) {
            listener?.onStateChanged(2, null)
            // True only for a call that finds the flag clear; other calls see false until it is
            // cleared again.
            val startLoading = inProgress.compareAndSet(false, true)
            val temConfigPath = config.tempConfigFile
            // Copying is skipped only when another call holds the flag and the target already
            // exists; the leftover temp file is then removed, which expects a non-null temp path.
            if (!startLoading && configFile.exists()) {
                val tmp = File(temConfigPath!!)
                if (tmp.exists()) {
                    tmp.delete()
                }
            } else {
                try {
                    val sink = configFile.sink().buffer()
                    if (temConfigPath == null) throw NullPointerException()
                    val dec = GzipSource(File(temConfigPath).source())
                    sink.writeAll(dec)
                    sink.flush()
                    sink.close()
                    dec.close()
                    // The temp file is deleted only after the whole stream was written; an earlier
                    // error goes to the listener and leaves it in place.
                    File(temConfigPath).delete()
                } catch (e: Exception) {
                    listener?.onError(e)
                }
            }
        }
        if (configFile.exists()) {
            listener?.onStateChanged(3, null)
            try {
                configFile.setWritable(true)
                inProgress.set(false)
                if(configFile.canRead()){
                    listener?.onStateChanged(4, ConfigStorage.configFilePath(dirConfig, configInfo.configId, configInfo.configVersion, 2))
                }
            } catch (e: SQLException) {
                listener?.onError(e)
            }
        }
        return configFile.absolutePath
    }

}
