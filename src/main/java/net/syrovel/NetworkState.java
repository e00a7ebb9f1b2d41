/*
 * Holds the process-wide availability flag and manager that NetworkReadyRunnable uses. It also
 * gives an on-demand check that is true only when the application context's active network info
 * exists and is both available and connected; a null context or a missing service gives false.
 */
package net.syrovel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkState {
    public static ConnectivityManager connectivityManager;
    public static boolean networkAvailable = false;

    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        Context appContext = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
    }
}
