/*
 * attach hands the provider its controller, separately from the url getter.
 */
package api

import app.cloudconfig.CloudConfigCtrl

/**
 * Gives the base url of the cloud config server.
 */
interface ConfigUrlProvider {
    fun getConfigUrl(): String

    fun attach(cloudConfig: CloudConfigCtrl)
}
