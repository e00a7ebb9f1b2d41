package app.cloudconfig

import app.checkupdate.ConfigItem2
import app.core.ConfigEventReporter
import app.core.ConfigErrorReporter
import sdk.tracking.ConfigTask

interface CloudConfigSource : ConfigErrorReporter, ConfigEventReporter {

    /**
     * Returns the ConfigTask that serves as the listener for this config item.
     */
    fun createTask(configItem: ConfigItem2): ConfigTask

}
