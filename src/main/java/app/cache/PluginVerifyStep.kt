package app.cache

import app.cloudconfig2.DirConfig
import app.config.ConfigStorage
import app.core.Loadable
import okio.GzipSource
import okio.buffer
import okio.source
import sdk.tracking.ConfigTask
import java.io.File
import java.util.zip.ZipInputStream

/**
 * Installs a staged plugin config (type 3): its payload is a zip archive, unpacked into the
 * config's directory. Returns the directory path.
 */
class PluginVerifyStep(val dirConfig: DirConfig, val config: SourceDownRet, val listener: ConfigTask?) : Loadable {

    val task by lazy { ExecutableTask<SourceDownRet, String>(this) }

    override fun execute(): String {
        val info = config.updateConfig!!
        val dir = File(ConfigStorage.configFilePath(dirConfig, info.configId, info.configVersion, 3))
        val temp = config.tempConfigFile
        if (config.dataValid && temp != null) {
            listener?.onStateChanged(2, null)
            try {
                dir.mkdirs()
                ZipInputStream(GzipSource(File(temp).source()).buffer().inputStream()).use { zip ->
                    var entry = zip.nextEntry
                    while (entry != null) {
                        val target = File(dir, entry.name)
                        // Entries that would land outside the directory are skipped.
                        if (target.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                            if (entry.isDirectory) target.mkdirs() else {
                                target.parentFile?.mkdirs()
                                target.outputStream().use { zip.copyTo(it) }
                            }
                        }
                        entry = zip.nextEntry
                    }
                }
                File(temp).delete()
            } catch (e: Exception) {
                listener?.onError(e)
            }
        }
        if (dir.isDirectory) {
            listener?.onStateChanged(3, null)
            listener?.onStateChanged(4, dir.absolutePath)
        }
        return dir.absolutePath
    }
}
