/*
 * Records a new file for a config id in FileConfigService and emits it to the observer stored
 * under that id; a call with an unchanged file does nothing.
 */
package cloud.torranor.source

import app.logger.Logger
import java.io.File

class FileChangeHandler(val service: FileConfigService) : (String, File) -> Unit {

    override fun invoke(configId: String, file: File) {
        if (service.configFiles[configId] != file) {
            service.configFiles[configId] = file

            service.fileObservers.filterKeys { it == configId }.forEach { (_, observable) ->
                observable.emit(file)
            }
            Logger.info(
                service.logger,
                "FileService",
                "on File configChanged: $configId -> $file .."
            )
        }
    }

}
