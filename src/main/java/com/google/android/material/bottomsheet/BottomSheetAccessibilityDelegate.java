package com.google.android.material.bottomsheet;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Offers the dismiss action and the dismissable flag to accessibility only while the dialog is cancelable.
 */
public final class BottomSheetAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final BottomSheetDialog dialog;

    public BottomSheetAccessibilityDelegate(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat nodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
        BottomSheetDialog dialog = this.dialog;
        if (dialog.cancelable) {
            // 1048576 is the dismiss accessibility action
            nodeInfo.addAction(1048576);
            nodeInfo.setDismissable(true);
        } else {
            nodeInfo.setDismissable(false);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        // Dismiss requests made while j is false, and all other actions, fall through to the
        // default handling.
        if (action == 1048576) {
            BottomSheetDialog dialog = this.dialog;
            if (dialog.cancelable) {
                dialog.cancel();
                return true;
            }
        }
        return super.performAccessibilityAction(view, action, bundle);
    }
}
