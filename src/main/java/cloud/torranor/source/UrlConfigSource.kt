/*
 * Supplies a fixed config URL; attaching to a controller does nothing.
 */
package cloud.torranor.source

import app.cloudconfig.CloudConfigCtrl
import api.ConfigUrlProvider

class UrlConfigSource(private val configUrl : String) : ConfigUrlProvider {

    override fun getConfigUrl(): String = configUrl

    override fun attach(cloudConfig: CloudConfigCtrl) {}
}
