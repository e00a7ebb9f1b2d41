/*
 * Registered on a dialog as both its key listener and its dismiss listener, it acts only in the
 * callback that matches its kind. Everything else falls through to the dialog's default handling.
 * The dismiss side reads and writes the static SettingsFragment.needCommit, so code that closes
 * the panel on purpose must clear that flag before dismissing.
 */
package app.permission.snackbar;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.settings.SettingsFragment;

/**
 * One listener that dispatches on kind. Kind 0 (target: the PermissionActivity) serves the
 * permission dialog's key events; kind 1 (target: a SettingsFragment.DismissCallback) serves the
 * commitment panel's dismissal.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {
    /**
     * Only 0 and 1 are acted on; any other value makes both callbacks do nothing.
     */
    public final int kind;
    public final Object target;

    public DialogDismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 0: releasing BACK cancels the dialog, so the cancel listener closes the screen. Other
     * keys and kinds are left to the dialog.
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Only the release is handled here; the matching press returns false and goes on to the
        // dialog.
        if (kind == 0 && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialogInterface.cancel();
            return true;
        }
        return false;
    }

    /**
     * Kind 1: the callback runs only while needCommit is set. A close made on purpose (the
     * privacy link, the service's rebuild) clears it first and so is not the user's choice; that
     * close sets it again, so the next panel's own choice counts.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Here target must be a SettingsFragment.DismissCallback, or the cast throws.
        if (kind == 1 && SettingsFragment.needCommit) {
            ((SettingsFragment.DismissCallback) target).onDismiss();
        } else if (kind == 1) {
            SettingsFragment.needCommit = true;
        }
    }
}
