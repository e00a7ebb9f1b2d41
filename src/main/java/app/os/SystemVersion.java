/*
 * Reports the running device's API level from Build.VERSION.SDK_INT, and the class cannot be
 * instantiated.
 */
package app.os;

import android.os.Build;

public final class SystemVersion {
    private SystemVersion() {
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
