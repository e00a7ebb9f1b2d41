package app.config;

import android.view.MotionEvent;
import android.view.View;

public final class FloatingViewTouchListener implements View.OnTouchListener {
    public final FloatingViewVoip owner;

    public FloatingViewTouchListener(FloatingViewVoip owner) {
        this.owner = owner;
    }

    /**
     * A new press cancels a running press animation first, so two scale animations never overlap.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();

        if (action != 0) {
            // Actions 1 and 3 both restore the scale from the last pressScale.
            if (action == 1 || action == 3) {
                FloatingViewVoip voip = this.owner;
                if (voip.mPressValueAnimator.isRunning()) {
                    voip.mPressValueAnimator.cancel();
                }
                voip.restorePressScale(view, voip.mPressScale);
            }
        } else {
            FloatingViewVoip voip = this.owner;
            if (voip.mPressValueAnimator.isRunning()) {
                voip.mPressValueAnimator.cancel();
            }
            voip.initPressAnim(view);
            voip.applyPressScale(view, voip.mPressValueAnimator);
        }

        // Returns false so the view still gets its own touch handling, including clicks.
        return false;
    }
}
