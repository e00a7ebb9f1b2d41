/*
 * One listener class serves two views, told apart by the kind fixed at construction rather than by
 * the clicked view.
 */
package snackbar;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.oplus.audiomonitor.permission.NotificationPermissionSnackBarTransparentActivity;

/**
 * Clicks on the notification-permission screen. Kind 0 is the snack bar's action: it opens this
 * app's notification settings (the bar then dismisses itself, which closes the screen). Kind 1 is
 * a tap on the transparent backdrop: it dismisses the bar and closes the screen.
 */
public final class SnackBarClickListener implements View.OnClickListener {
    public final NotificationPermissionSnackBarTransparentActivity activity;
    public final int kind;

    public SnackBarClickListener(NotificationPermissionSnackBarTransparentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            // ACTION_APP_NOTIFICATION_SETTINGS needs EXTRA_APP_PACKAGE to know which app's page to
            // open; the activity's own package names this app.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            // Started from the activity, so the settings screen opens in its task on top of the
            // transparent screen.
            activity.startActivity(intent);
        } else {
            // Every kind other than 0 takes this branch.
            activity.dismissSnackBar();
        }
    }
}
