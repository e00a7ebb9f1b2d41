/*
 * isAppEnabled combines the package manager's enabled-setting override with the manifest default;
 * openAppPage shows a dialog whose positive button goes through AppSettingsClickListener and
 * negative button through DismissClickListener.
 */
package util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.audio.util.AppSettingsClickListener;
import app.audio.util.AudioLog;
import app.audio.util.DismissClickListener;

import com.oplus.audiomonitor.R;

/**
 * Tells whether an app is enabled, and asks the user to turn the statement app back on. The shown
 * dialog is kept in enableDialog so that its screen can dismiss it when it pauses.
 */
public final class EnableAppUtil {
    /**
     * Static and holding only the most recent dialog; a new openAppPage call replaces the
     * reference.
     */
    public static Dialog enableDialog;

    private EnableAppUtil() {
    }

    public static boolean isAppEnabled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            int state = packageManager.getApplicationEnabledSetting(packageName);
            // DEFAULT means no override was set, so the answer comes from the enabled flag in the
            // app's manifest.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                return packageManager.getApplicationInfo(packageName, 0).enabled;
            }
            // DISABLED, DISABLED_USER and DISABLED_UNTIL_USED all give false.
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (Exception e) {
            AudioLog.errorWithException("EnableAppUtil", "isAppEnabled " + packageName, e);
            return false;
        }
    }

    public static void openAppPage(FragmentActivity activity) {
        // show both builds and displays the dialog and returns it, so the field is set only after
        // it is on screen.
        enableDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_enable_app_title)
                .setMessage(R.string.privacy_enable_app_message)
                .setPositiveButton(R.string.privacy_enable_app_settings, new AppSettingsClickListener(activity))
                .setNegativeButton(R.string.privacy_enable_app_cancel, new DismissClickListener())
                .show();
    }
}
