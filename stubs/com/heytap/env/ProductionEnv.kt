// Stand-in for the cloud config SDK's production url provider (closed code of the maker, whose
// hosts are not in the tree). It reads the base url from Settings.System "cloud_config_url", which
// the local stand-in server (standin.CloudConfigServer) sets to its loopback address.
package com.heytap.env

import android.provider.Settings
import api.ConfigUrlProvider
import app.cloudconfig.CloudConfigCtrl
import com.oplus.audiomonitor.AudioApplication

object ProductionEnv {
    const val URL_SETTING = "cloud_config_url"

    @JvmStatic
    fun configUrlProvider(areaCode: Int): ConfigUrlProvider = object : ConfigUrlProvider {
        override fun getConfigUrl(): String =
            Settings.System.getString(AudioApplication.appContext.contentResolver, URL_SETTING) ?: ""

        override fun attach(cloudConfig: CloudConfigCtrl) {}
    }
}
