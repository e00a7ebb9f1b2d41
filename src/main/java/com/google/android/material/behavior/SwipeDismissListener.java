/*
 * Accessibility command that dismisses a view without a drag gesture, if the swipe behavior
 * accepts that view. It shifts the view sideways by its full width in the swipe direction and
 * makes it fully transparent, then returns true.
 */
package com.google.android.material.behavior;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class SwipeDismissListener implements AccessibilityViewCommand {
    public final SwipeDismissBehavior swipeBehavior;

    public SwipeDismissListener(SwipeDismissBehavior swipeBehavior) {
        this.swipeBehavior = swipeBehavior;
    }

    @Override
    public final boolean perform(View view, CommandArguments arguments) {
        // Nothing moves when the behavior rejects the view.
        if (!swipeBehavior.canSwipeDismissView(view)) {
            return false;
        }
        // A 400 px view that slides left is offset by -400, otherwise by +400; a direction value
        // other than the two named ones slides right in either layout direction.
        boolean slideLeft = true;
        boolean isRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int swipeDirection = swipeBehavior.swipeDirection;
        // slideLeft stays true only for start-to-end in right-to-left layout or end-to-start in
        // left-to-right layout.
        if (!(swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl)
                && (swipeDirection != SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START || isRtl)) {
            slideLeft = false;
        }
        int width = view.getWidth();
        if (slideLeft) {
            width = -width;
        }
        view.offsetLeftAndRight(width);
        view.setAlpha(0.0f);
        return true;
    }
}
