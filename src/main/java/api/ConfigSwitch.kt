package api

import app.cloudconfig.CloudConfigCtrl

/**
 * Gives the base url of the cloud config server.
 */
interface ConfigSwitch {
    fun getConfigUrl(): String

    fun attach(cloudConfig: CloudConfigCtrl)
}
