/*
 * Installs a downloaded package. If the result is valid, its gzip-wrapped zip payload is unpacked
 * into the versioned type-3 directory. The directory path is returned either way.
 */
package app.cache

import app.cloudconfig.DirConfig
import app.config.ConfigStorage
import app.core.Loadable
import okio.GzipSource
import okio.buffer
import okio.source
import sdk.tracking.ConfigTask
import java.io.File
import java.util.zip.ZipInputStream

/**
 * Installs a staged plugin config (type 3): the payload is a zip archive, unpacked into the
 * config's directory. States go 2, 3, then 4 with the directory path, as for the other loaders.
 */
class PluginVerifyStep(val dirConfig: DirConfig, val config: SourceDownRet, val listener: ConfigTask?) : Loadable {

    /**
     * Read on every execute, even for an invalid result, so a result without updateConfig throws
     * NullPointerException.
     */
    val configInfo by lazy { config.updateConfig!! }

    val task by lazy { ExecutableTask<SourceDownRet, String>(this) }

    override fun execute(): String {
        val pluginDir = File(ConfigStorage.configFilePath(dirConfig, configInfo.configId, configInfo.configVersion, 3))
        if (config.dataValid) {
            listener?.onStateChanged(2, null)
            try {
                val temConfigPath = config.tempConfigFile ?: throw NullPointerException()
                pluginDir.mkdirs()
                ZipInputStream(GzipSource(File(temConfigPath).source()).buffer().inputStream()).use { zip ->
                    var entry = zip.nextEntry
                    while (entry != null) {
                        // An entry named ../x resolves outside pluginDir and is skipped. The
                        // trailing separator also rejects a sibling such as pluginDir2.
                        val target = File(pluginDir, entry.name)
                        // Entries that would land outside the directory are skipped.
                        if (target.canonicalPath.startsWith(pluginDir.canonicalPath + File.separator)) {
                            if (entry.isDirectory) target.mkdirs() else {
                                target.parentFile?.mkdirs()
                                // copyTo stops at the end of the current entry, because the zip
                                // stream reports end of input there.
                                target.outputStream().use { zip.copyTo(it) }
                            }
                        }
                        entry = zip.nextEntry
                    }
                }
                // The staged file is deleted only after a full unpack; after a failure it stays.
                File(temConfigPath).delete()
            } catch (e: Exception) {
                listener?.onError(e)
            }
        }
        // States 3 and 4 need a non-empty directory, which an earlier install also satisfies when
        // this result is invalid.
        if (pluginDir.isDirectory && !pluginDir.list().isNullOrEmpty()) {
            listener?.onStateChanged(3, null)
            listener?.onStateChanged(4, pluginDir.absolutePath)
        }
        return pluginDir.absolutePath
    }
}
