/*
 * Applies each animated float as the view's alpha and, on the first frame, marks the owning
 * BottomPanelInsetsAnimator as animating.
 */
package panel.animation;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Listener for fading in.
 *
 */
public final class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final BottomPanelInsetsAnimator owner;

    public FadeUpdateListener(final BottomPanelInsetsAnimator owner, final View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A null view skips the frame without setting the flag, so the owner may start the fade
        // again.
        if (this.view == null) {
            return;
        }
        this.view.setAlpha((Float) animation.getAnimatedValue());
        if (!owner.animating) {
            owner.animating = true;
        }
    }
}
