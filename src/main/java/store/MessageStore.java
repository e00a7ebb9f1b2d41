/*
 * readAppCode looks up the cache by application context first, then reads the AppCode meta-data
 * from the package's manifest. String.valueOf turns a numeric meta-data entry such as 1001 into
 * "1001".
 */
package store;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tracking app code of each application context, read from the manifest meta-data "AppCode".
 */
public final class MessageStore {
    public static final Map<Context, String> cache = new ConcurrentHashMap<>();
    public static final HashMap<String, String> messages = new HashMap<>();

    private MessageStore() {
    }

    /**
     * The cached code of this context, else the manifest's; "" when neither is set.
     */
    public static String readAppCode(Context context) {
        // Keyed by the application context so every context of one app shares an entry;
        // ConcurrentHashMap.get throws NullPointerException for a null key.
        String cached = cache.get(context.getApplicationContext());
        if (cached != null) {
            return cached;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // get is used instead of getString because the manifest may store the value as an
            // integer, for which getString would return null.
            if (metaData != null && metaData.get("AppCode") != null) {
                return String.valueOf(metaData.get("AppCode"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }
}
