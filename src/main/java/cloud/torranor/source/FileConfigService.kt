/*
 * Holds the shared maps: the latest file for each config id, and the DataSource that the file
 * change handlers emit into.
 */
package cloud.torranor.source

import data.DataSource
import app.logger.Logger
import app.cloudconfig.CloudConfigCtrl
import api.ConfigStorage
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class FileConfigService(cloudconfig: CloudConfigCtrl, val logger: Logger) : ConfigStorage {

    val configFiles = ConcurrentHashMap<String, File>()
    val fileObservers = ConcurrentHashMap<String, DataSource<File>>()

}
