/*
 * Reads this app's package name, version name and label from PackageManager when constructed and
 * keeps the result per instance.
 */
package app.track.event;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import logging.TaskLogger;

import java.util.HashMap;

public final class AppInfoProvider {
    public static final HashMap CACHE = new HashMap();
    public final Context context;
    public AppInfo appInfo;

    public AppInfoProvider(Context context) {
        this.context = context;
        this.appInfo = loadAppInfo(context);
    }

    /**
     * On NameNotFoundException it logs and returns the shared EMPTY placeholder, so this method
     * never returns null.
     */
    public static AppInfo loadAppInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            TaskLogger.logMessage("OTrackContext", new ErrorMessages(8));
            packageInfo = null;
        }

        if (packageInfo == null) {
            return AppInfo.EMPTY;
        } else {
            AppInfo.AppInfoData data = new AppInfo.AppInfoData();
            data.packageName = packageInfo.packageName;
            data.versionName = packageInfo.versionName;
            // The label is resolved through PackageManager and flattened from CharSequence to
            // String.
            data.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            return new AppInfo(data);
        }
    }

    // Loads the info again while only the empty placeholder is held
    public final AppInfo getAppInfo() {
        // Since AppInfo does not override equals, this matches only the EMPTY instance itself, so
        // a failed lookup is retried on each call until it succeeds.
        if (AppInfo.EMPTY.equals(this.appInfo)) {
            this.appInfo = loadAppInfo(this.context);
        }

        return this.appInfo;
    }
}
