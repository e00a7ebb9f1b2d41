/*
 * Permission helpers for activities. They check and request record-audio permission, and on
 * Tiramisu and later also notification permission. They send the user to a per-permission screen
 * or to the app's settings. They show a notification-permission prompt activity once. Preference
 * flags record that a permission dialog is needed and that the prompt has already been shown.
 */
package app.audio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.oplus.audiomonitor.AudioApplication;
import com.oplus.audiomonitor.R;
import com.oplus.audiomonitor.permission.NotificationPermissionSnackBarTransparentActivity;

import java.util.ArrayList;
import java.util.Iterator;

import logging.ErrorLogger;
import system.SystemPropertyProvider;

/**
 * 权限工具类
 */
public final class PermissionUtils {

    /**
     * Returns true when every needed permission is already granted. Otherwise it sets
     * "need_show_permission_dialog", requests only the missing permissions with request code 102,
     * and returns false; the outcome arrives later in the activity's onRequestPermissionsResult.
     */
    public static boolean checkAndRequestPermissions(Activity activity) {
        ArrayList permissions = new ArrayList();
        permissions.add("android.permission.RECORD_AUDIO");
        // Notification posting is a runtime permission only from Tiramisu onward, so it is added
        // to the list only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add("android.permission.POST_NOTIFICATIONS");
        }
        ArrayList missingPermissions = new ArrayList();
        Iterator iterator = permissions.iterator();
        while (iterator.hasNext()) {
            String permission = (String) iterator.next();
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (missingPermissions.size() <= 0) {
            return true;
        }
        String[] requested = new String[missingPermissions.size()];
        for (int i = 0; i < missingPermissions.size(); i++) {
            requested[i] = (String) missingPermissions.get(i);
        }
        PrefsHelper.getInstance().putBoolean("need_show_permission_dialog", true);
        activity.requestPermissions(requested, 102);
        return false;
    }

    /**
     * Opens the system details screen for this app. If the launch fails, the error is logged and
     * nothing else happens.
     */
    public static void openAppSettings(Activity activity) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setFlags(0);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException("goToAppSettingConfigurePermissions, e=", e, "PermissionUtils");
        }
    }

    /**
     * When the value from SystemPropertyProvider is above 22, it first tries a permission-detail
     * screen through a custom action, passing the permission list, the package name and a label.
     * If that launch throws, or the value is 22 or less, it falls back to openAppSettings.
     */
    public static void openPermissionSettings(Activity activity, ArrayList<String> permissionList) {
        if (((Number) SystemPropertyProvider.get()).intValue() > 22) {
            try {
                AudioLog.debug("PermissionUtils", "goToAuthorityControlSettingConfigurePermissions permissionList =" + permissionList);
                Intent intent = new Intent("oplus.intent.action.PERMISSION_APP_DETAIL");
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("permissionList", permissionList);
                bundle.putString("packageName", activity.getPackageName());
                bundle.putString("packageLabel", activity.getString(R.string.settings_title_v2));
                intent.putExtras(bundle);
                activity.startActivity(intent);
                return;
            } catch (Exception e) {
                AudioLog.error("PermissionUtils", "goToAuthorityControlSettingConfigurePermissions, e=" + e);
            }
        }
        openAppSettings(activity);
    }

    /**
     * Checks against the application context, not an activity. Only PERMISSION_DENIED fails the
     * check; any other result counts as granted.
     */
    public static boolean hasRecordAudioPermission() {
        String[] permissions = {"android.permission.RECORD_AUDIO"};
        Context context = AudioApplication.appContext;
        for (int i = 0; i < permissions.length; i++) {
            if (context.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Launches the prompt activity only while the "first_show_notification_permission_snack_bar"
     * flag is unset. The flag is set right after the launch, so later calls only log. The
     * activity's navigation bar colour is passed under "color".
     */
    public static void showNotificationPermissionSnackBar(Activity activity) {
        if (activity == null) {
            AudioLog.info("PermissionUtils", "activity = null！");
        } else if (PrefsHelper.getInstance().getBoolean("first_show_notification_permission_snack_bar")) {
            AudioLog.info("PermissionUtils", "已经显示过权限受阻弹窗！");
        } else {
            Intent intent = new Intent(activity, NotificationPermissionSnackBarTransparentActivity.class);
            intent.putExtra("color", activity.getWindow().getNavigationBarColor());
            activity.startActivity(intent);
            PrefsHelper.getInstance().putBoolean("first_show_notification_permission_snack_bar", true);
        }
    }
}
