/*
 * Runs on the main thread after a capability change and checks whether the active network offers
 * internet and has also been validated. Only when both hold does it refresh the cloud
 * configuration, set the shared NetworkState.networkAvailable flag, and unregister the callback
 * through NetworkState.connectivityManager.
 */
package net.syrovel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import app.audio.util.AudioLog;
import app.config.CloudConfigController;

public final class NetworkReadyRunnable implements Runnable {

    public final Context context;

    public final ConnectivityManager.NetworkCallback callback;

    public NetworkReadyRunnable(Context context, ConnectivityManager.NetworkCallback callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public final void run() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        // A null active network or null capabilities does nothing, and the callback stays
        // registered for the next change.
        if (activeNetwork != null) {
            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (nc != null) {
                if (!nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    return;
                }
                if (!nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    return;
                }
                AudioLog.debug("NetworkUtils", "updateUIThread hasNetwork");

                CloudConfigController.refreshConfig(context);

                NetworkState.networkAvailable = true;
                // Unregistering needs the manager stored in NetworkState; if it was never set, the
                // callback remains registered even though the flag is now true.
                if (NetworkState.connectivityManager != null) {
                    NetworkState.connectivityManager.unregisterNetworkCallback(callback);
                }

            }
        }
    }
}
