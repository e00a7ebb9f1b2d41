/*
 * Copies each animated float into the owner's mPressScale, capping it at threshold so the stored
 * press scale never exceeds it.
 */
package app.config;

import android.animation.ValueAnimator;

public final class FloatingViewAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingViewVoip owner;
    public final float threshold;

    public FloatingViewAnimatorUpdateListener(FloatingViewVoip owner, float threshold) {
        this.owner = owner;
        this.threshold = threshold;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float animatedValue = (Float) animator.getAnimatedValue();
        owner.mPressScale = animatedValue;
        // With threshold 0.9, an animated value of 0.95 is stored as 0.9, while 0.8 is kept as is.
        if (owner.mPressScale >= threshold) {
            owner.mPressScale = threshold;
        }
    }

}
