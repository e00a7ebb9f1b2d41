package app.bottomsheet;

import android.os.Bundle;
import android.view.View;

import view.tags.a_2;

/**
 * Offers the dismiss action and the dismissable flag to accessibility only while dialog.j is true.
 */
public final class BottomSheetAccessibilityDelegate extends a_2 {
    public final com.google.android.material.bottomsheet.b_2 dialog;

    public BottomSheetAccessibilityDelegate(com.google.android.material.bottomsheet.b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, l0.d_2 nodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
        com.google.android.material.bottomsheet.b_2 dialog = this.dialog;
        if (dialog.j) {
            // 1048576 is the dismiss accessibility action
            nodeInfo.a(1048576);
            nodeInfo.a.setDismissable(true);
        } else {
            nodeInfo.a.setDismissable(false);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        // Dismiss requests made while j is false, and all other actions, fall through to the
        // default handling.
        if (action == 1048576) {
            com.google.android.material.bottomsheet.b_2 dialog = this.dialog;
            if (dialog.j) {
                dialog.cancel();
                return true;
            }
        }
        return super.performAccessibilityAction(view, action, bundle);
    }
}
