// Stand-in for the cloud config SDK's connectivity receiver (closed code of the maker): on a
// connectivity change with a network present it asks the controller for a due update check.
package com.heytap.nearx.cloudconfig.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.cloudconfig.CloudConfigCtrl
import app.cloudconfig.DirConfig
import net.syrovel.NetworkState

class NetStateChangeReceiver(private val ctrl: CloudConfigCtrl, private val storage: DirConfig) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (NetworkState.isNetworkAvailable(context)) ctrl.checkUpdateIfDue()
    }
}
