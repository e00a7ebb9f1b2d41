package com.google.android.material.behavior;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * Moves the view one full width sideways and makes it fully transparent.
 */
public final class SwipeDismissListener implements AccessibilityViewCommand {
    public final SwipeDismissBehavior swipeBehavior;

    public SwipeDismissListener(SwipeDismissBehavior swipeBehavior) {
        this.swipeBehavior = swipeBehavior;
    }

    @Override
    public final boolean perform(View view, CommandArguments arguments) {
        SwipeDismissBehavior behavior = this.swipeBehavior;
        // Nothing moves when the behavior rejects the view.
        if (!behavior.canSwipeDismissView(view)) {
            return false;
        }
        int slideLeft = 1;
        boolean isRtl = view.getLayoutDirection() == 1;
        int swipeDirection = behavior.swipeDirection;
        // slideLeft stays 1 only for direction 0 in right-to-left layout or direction 1 in
        // left-to-right layout.
        if (!(swipeDirection == 0 && isRtl) && (swipeDirection != 1 || isRtl)) {
            slideLeft = 0;
        }
        int width = view.getWidth();
        if (slideLeft != 0) {
            // Negating the width moves the view left, for example width 300 gives an offset of
            // -300.
            width = -width;
        }
        view.offsetLeftAndRight(width);
        View dismissedView = view;
        dismissedView.setAlpha(0.0f);
        return true;
    }
}
