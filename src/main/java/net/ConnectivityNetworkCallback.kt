/*
 * Delegates to NetworkState.isNetworkAvailable and logs each answer at debug level under the tag
 * "Network", so every check leaves one log line.
 */
package net

import android.content.Context
import app.logger.Logger
import net.syrovel.NetworkState

/**
 * Asks the connectivity service whether an active, connected network exists.
 */
class ConnectivityNetworkCallback(private val context: Context, private val logger: Logger) : NetworkCallback {
    override fun checkNetwork(): Boolean {
        val available = NetworkState.isNetworkAvailable(context)
        logger.debug("Network", "checkNetwork: $available")
        return available
    }
}
