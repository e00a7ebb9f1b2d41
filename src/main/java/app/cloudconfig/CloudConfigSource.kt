/*
 * Source of config update tasks that also reports errors and events; createTask makes the
 * ConfigTask for one update item.
 */
package app.cloudconfig

import app.checkupdate.UpdateConfigItem
import app.core.ConfigEventReporter
import app.core.ConfigErrorReporter
import sdk.tracking.ConfigTask

interface CloudConfigSource : ConfigErrorReporter, ConfigEventReporter {

    fun createTask(configItem: UpdateConfigItem): ConfigTask

}
