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
        if (dialog.cancelable) {
            nodeInfo.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
            nodeInfo.setDismissable(true);
        } else {
            nodeInfo.setDismissable(false);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        // Dismiss requests made while the dialog is not cancelable, and all other actions, fall
        // through to the default handling.
        if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS) {
            if (dialog.cancelable) {
                dialog.cancel();
                return true;
            }
        }
        return super.performAccessibilityAction(view, action, bundle);
    }
}
