/*
 * Passes false to requestMicrophonePermission, the same call PermissionClickListener makes for
 * kind 1, so backing out and pressing Cancel end the same way.
 */
package snackbar;

import android.content.DialogInterface;

import com.oplus.audiomonitor.permission.PermissionActivity;

/**
 * A cancelled permission dialog (back key) closes the screen.
 */
public final class PermissionCancelListener implements DialogInterface.OnCancelListener {
    public final PermissionActivity activity;

    public PermissionCancelListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.requestMicrophonePermission(false);
    }
}
