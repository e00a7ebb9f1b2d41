/*
 * Works like FileChangeHandler: stores a changed file for its config id in the service, emits it
 * to the observer under that id and logs the change.
 */
package cloud.torranor.source

import app.logger.Logger
import java.io.File

class FileChangeNotifier(val service: FileConfigService) : (String, File) -> Unit {

    override fun invoke(configId: String, file: File) {
        if (service.configFiles[configId] != file) {
            service.configFiles[configId] = file

            // Map keys are unique, so this holds at most one observer.
            val subscribers = service.fileObservers.filterKeys { it == configId }
            subscribers.forEach { (_, observable) ->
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
