// Stand-in for the UI kit's alert-dialog builder: an AppCompat AlertDialog.Builder that notes which parts the
// dialog has; applyParams() sizes the shown dialog's window as the kit does (full width, at the bottom).
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

public class PermissionDialogBuilder extends AlertDialog.Builder {
    public boolean hasTitle;
    public boolean hasMessage;
    public boolean hasButtons;
    private AlertDialog dialog;

    public PermissionDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        hasTitle = titleId != 0;
        return super.setTitle(titleId);
    }

    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        hasMessage = messageId != 0;
        return super.setMessage(messageId);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        hasButtons = true;
        return super.setPositiveButton(textId, listener);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        hasButtons = true;
        return super.setNegativeButton(textId, listener);
    }

    @Override
    public AlertDialog create() {
        dialog = super.create();
        return dialog;
    }

    /** Called after show(): lays the dialog's window out at the bottom, full width. */
    public void applyParams() {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
