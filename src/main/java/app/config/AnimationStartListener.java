/*
 * Links a view Animation to a ValueAnimator: when the view animation starts, the held animator is
 * started at the same moment.
 */
package app.config;

import android.animation.ValueAnimator;
import android.view.animation.Animation;

import anim.SimpleAnimationListener;

public final class AnimationStartListener extends SimpleAnimationListener {

    public final ValueAnimator animator;

    public AnimationStartListener(ValueAnimator animator) {
        super();
        this.animator = animator;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.animator.start();
    }
}
