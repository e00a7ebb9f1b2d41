package app.settings;

import android.content.DialogInterface;

/**
 * Any dismissal resets dialogType to none, so onResume does not show the dialog again.
 */
public final class PermissionDismissListener implements DialogInterface.OnDismissListener {
    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        SettingsFragment.dialogType = SettingsFragment.DIALOG_TYPE_NONE;
    }
}
