/*
 * Wraps two connectivity checks: an instance property that delegates to NetworkState, and a static
 * classifier over ConnectivityManager's active network info.
 */
package app.buildinfo

import android.content.Context
import android.net.ConnectivityManager
import net.syrovel.NetworkState

/**
 * Connectivity of the device: whether a network is up, and its kind as a string.
 */
class NetworkHelper(private val context: Context) {

    val isConnectNet: Boolean
        get() = NetworkState.isNetworkAvailable(context)

    companion object {
        /**
         * "WIFI", "MOBILE", "ETHERNET", or "UNKNOWN" when no network is connected.
         */
        @JvmStatic
        fun getNetworkType(context: Context): String {
            // The as? cast turns a missing service into null, which then ends in UNKNOWN below.
            val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val info = cm?.activeNetworkInfo
            // A network that exists but is not connected also reports UNKNOWN.
            if (info == null || !info.isConnected) return "UNKNOWN"
            // Any other transport, such as Bluetooth or VPN, also falls to UNKNOWN.
            return when (info.type) {
                ConnectivityManager.TYPE_WIFI -> "WIFI"
                ConnectivityManager.TYPE_MOBILE -> "MOBILE"
                ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
                else -> "UNKNOWN"
            }
        }
    }
}
