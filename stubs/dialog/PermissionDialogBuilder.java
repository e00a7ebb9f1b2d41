// Stand-in for the UI kit's alert-dialog builder: an AppCompat AlertDialog.Builder whose applyParams(),
// called after show(), lays the dialog's window out as the kit does (full width, at the bottom).
package dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

public class PermissionDialogBuilder extends AlertDialog.Builder {
    private AlertDialog dialog;

    public PermissionDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        dialog = super.create();
        return dialog;
    }

    public void applyParams() {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
