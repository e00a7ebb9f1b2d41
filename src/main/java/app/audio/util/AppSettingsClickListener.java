/*
 * Dialog button handler that opens the system app-details settings screen for a fixed package and
 * then dismisses the dialog.
 */
package app.audio.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

/**
 * 跳转到应用设置界面监听
 */
public final class AppSettingsClickListener implements DialogInterface.OnClickListener {

    public final String packageName;
    public final Activity activity;

    /**
     * The activity is used only to launch the intent; the target package is fixed here and is not
     * taken from the activity.
     */
    public AppSettingsClickListener(FragmentActivity fragmentActivity) {
        this.packageName = "com.coloros.bootreg";
        this.activity = fragmentActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String packageName = this.packageName;
        Activity activity = this.activity;
        // If the launch fails, for example because no activity handles the intent, the error is
        // logged and the dialog is still dismissed below.
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", packageName, null));
            activity.startActivity(intent);
        } catch (Exception e) {
            AudioLog.errorWithException("EnableAppUtil", "start " + packageName + " setting activity default", e);
        }
        dialog.dismiss();
    }
}
