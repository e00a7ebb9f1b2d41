/*
 * Drives the press-scale effect of the floating window. A down event restarts the press animator
 * on the view. An up or cancel event stops the animator and restores the view from the last stored
 * mPressScale.
 */
package app.config;

import android.view.MotionEvent;
import android.view.View;

public final class FloatingViewTouchListener implements View.OnTouchListener {
    public final FloatingViewVoip owner;

    public FloatingViewTouchListener(FloatingViewVoip owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();

        if (action != MotionEvent.ACTION_DOWN) {
            // Up and cancel both restore the scale from the last pressScale.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (owner.mPressValueAnimator.isRunning()) {
                    owner.mPressValueAnimator.cancel();
                }
                owner.restorePressScale(view, owner.mPressScale);
            }
        } else {
            // A running animator is cancelled before initPressAnim, so a new press does not
            // overlap an old animation.
            if (owner.mPressValueAnimator.isRunning()) {
                owner.mPressValueAnimator.cancel();
            }
            owner.initPressAnim(view);
            owner.applyPressScale(view, owner.mPressValueAnimator);
        }

        // Returning false leaves the event unconsumed, so the view's click and long-click
        // listeners still receive it.
        return false;
    }
}
