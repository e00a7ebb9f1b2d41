/*
 * Reports support as true on any SDK above UPSIDE_DOWN_CAKE and false below it. On
 * UPSIDE_DOWN_CAKE it depends on the OplusBuild sub-version.
 */
package app.version;

import android.os.Build;

import com.oplus.os.OplusBuild;

import app.os.SystemVersion;

public final class OsVersionChecker {
    public static boolean isOplusVersionSupported() {
        int sdkVersion = SystemVersion.getSdkVersion();
        if (sdkVersion > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return true;
        } else if (sdkVersion == Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Stays 0 if the read throws, or if the device lacks the build class.
            int subVersion = 0;
            try {
                subVersion = OplusBuild.VERSION.SDK_SUB_VERSION;
            } catch (Exception | NoClassDefFoundError e) {}
            // Example: a sub-version of 9 gives false, while 10 or 12 gives true.
            return subVersion >= 10;
        }
        return false;
    }
}
