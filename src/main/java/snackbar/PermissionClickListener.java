/*
 * One listener class serves both buttons, told apart by the kind fixed at construction; the
 * pressed button index is ignored.
 */
package snackbar;

import android.content.DialogInterface;

import com.oplus.audiomonitor.permission.PermissionActivity;

/**
 * The permission dialog's buttons: kind 0 (Settings) opens the permission settings, kind 1
 * (Cancel) closes the screen.
 */
public final class PermissionClickListener implements DialogInterface.OnClickListener {
    public final PermissionActivity activity;
    public final int kind;

    public PermissionClickListener(PermissionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Kind 0 passes true and every other kind passes false, so an unexpected kind acts like
        // Cancel.
        activity.requestMicrophonePermission(kind == 0);
    }
}
