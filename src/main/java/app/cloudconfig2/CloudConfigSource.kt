package app.cloudconfig2

import app.checkupdate.UpdateConfigItem
import app.core.ConfigLifecycle
import app.core.ConfigLoader
import sdk.tracking.ConfigTask

interface CloudConfigSource : ConfigLoader, ConfigLifecycle {

    /**
     * Returns the ConfigTask that serves as the listener for this config item.
     */
    fun createTask(configItem: UpdateConfigItem): ConfigTask

}
