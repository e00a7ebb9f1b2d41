/*
 * Keeps the File of a single-file config and replaces it, notifying the observer, when an update
 * names this config.
 */
package impl

import api.EntityProvider
import app.checkupdate.ConfigCacheEntry
import java.io.File

/**
 * Gives the file of a single-file config (type 2).
 */
class EntityFileProvider(val config: ConfigCacheEntry) : EntityProvider<File> {

    val configId: String = config.configId

    var file = File(config.configPath)

    var observer: ((configId: String, file: File) -> Unit)? = null

    override fun onConfigUpdated(changeType: Int, configId: String, moduleName: String) {
        val newFile = File(config.configPath)
        // A path with no file yet keeps the old file and fires no notice.
        if (config.configId == configId && newFile.exists()) {
            file = newFile
            observer?.invoke(this.configId, newFile)
        }
    }
}
