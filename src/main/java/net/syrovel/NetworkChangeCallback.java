/*
 * Reacts to any change in a network's capabilities by logging it and posting a
 * NetworkReadyRunnable to the main thread's Looper. It passes the stored context and this callback
 * along, so the runnable can unregister the callback once the network is usable.
 */
package net.syrovel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import app.audio.util.AudioLog;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

    public final Context context;

    public NetworkChangeCallback(Context context) {

        this.context = context;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        AudioLog.debug("NetworkUtils", "initNetworkCallBack onCapabilitiesChanged");
        Handler handler = new Handler(Looper.getMainLooper());


        handler.post(new NetworkReadyRunnable(context, this));
    }
}
