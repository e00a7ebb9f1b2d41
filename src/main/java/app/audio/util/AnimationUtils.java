/*
 * Fades and scales a view in or out together over 300 ms and returns the AnimatorSet, already
 * started, so the caller can keep or cancel it. The alpha animator and a plain value animator each
 * push their current value into the view through update listeners, and the plain one drives both
 * scale axes. The set gives both children one duration, interpolator and start delay. When the set
 * ends, the optional callback is invoked.
 */
package app.audio.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import anim.AnimationInterpolator;

public final class AnimationUtils {
    public static AnimatorSet animateFadeScale(boolean show, final View view, long delay, final AnimationEndCallback animationEndCallback) {
        ValueAnimator alphaAnimator;
        ValueAnimator scaleAnimator;
        // On show the view is made fully transparent before it becomes visible, so it is not seen
        // at full opacity during the start delay. On hide the visibility is never changed here, so
        // the view stays VISIBLE at alpha 0 unless the callback hides it.
        if (show) {
            view.setAlpha(0.0f);
            view.setVisibility(View.VISIBLE);
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
            // Scale runs from 0.8 to 1.0 on show and from 1.0 to 0.8 on hide. X and Y take the
            // same value, so the view keeps its aspect ratio.
            scaleAnimator = ValueAnimator.ofFloat(0.8f, 1.0f);
        } else {
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
            scaleAnimator = ValueAnimator.ofFloat(1.0f, 0.8f);
        }
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                View target;
                if (valueAnimator.getAnimatedValue() != null && (target = view) != null) {
                    target.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                }
            }
        });
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (valueAnimator.getAnimatedValue() != null) {
                    View target = view;
                    if (target != null) {
                        target.setScaleX(((Float) valueAnimator.getAnimatedValue()).floatValue());
                        view.setScaleY(((Float) valueAnimator.getAnimatedValue()).floatValue());
                    }
                }
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // The set's duration replaces each child's own duration, so both children run 300 ms in
        // step.
        animatorSet.setDuration(300L);
        animatorSet.playTogether(alphaAnimator, scaleAnimator);
        // An interpolator set on an AnimatorSet is passed on to its child animations, so alpha and
        // scale share the same easing.
        animatorSet.setInterpolator(new AnimationInterpolator());
        animatorSet.setStartDelay(delay);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                // The listener removes itself, so if the returned set is started again the
                // callback is not called a second time.
                animator.removeListener(this);
                AnimationEndCallback callback = animationEndCallback;
                if (callback != null) {
                    callback.onFinished();
                }
                AudioLog.debug("AnimationUtils", "animatorSet end");
            }
        });
        animatorSet.start();
        AudioLog.debug("AnimationUtils", "animatorSet start");
        return animatorSet;
    }

    /**
     * Called once when the set ends. AnimatorSet also calls onAnimationEnd after a cancel, so a
     * cancelled animation still reports finished.
     */
    public interface AnimationEndCallback {
        void onFinished();
    }
}
