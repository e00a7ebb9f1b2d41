// Stand-in for the cloud config SDK's test-environment values (closed code of the maker). The
// pre/test env takes its server url and its package signature key from Settings.System
// "cloud_config_url" and "cloud_config_test_key"; the local stand-in server
// (standin.CloudConfigServer) puts its loopback url and the public key of its own EC key pair there.
package com.heytap.env

import android.provider.Settings
import com.oplus.audiomonitor.AudioApplication

object TestEnv {
    const val KEY_SETTING = "cloud_config_test_key"

    @JvmStatic
    fun cloudConfigSignatureKey(): String = setting(KEY_SETTING)

    @JvmStatic
    fun cloudConfigUrl(): String = setting(ProductionEnv.URL_SETTING)

    private fun setting(name: String): String =
        Settings.System.getString(AudioApplication.appContext.contentResolver, name) ?: ""
}
