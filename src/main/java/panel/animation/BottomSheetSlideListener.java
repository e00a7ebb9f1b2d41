/*
 * Relays each animated float to the behavior's slide callback. The callback is read on every
 * frame, so one replaced mid-animation receives the remaining frames, and a null one skips the
 * frame.
 */
package panel.animation;

import android.animation.ValueAnimator;

import com.coui.appcompat.panel.COUIBottomSheetBehavior;

import slide.SlideCallback;

public final class BottomSheetSlideListener implements ValueAnimator.AnimatorUpdateListener {
    public final COUIBottomSheetBehavior behavior;

    public BottomSheetSlideListener(final COUIBottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        SlideCallback callback = behavior.slideCallback;
        if (null != callback) {
            callback.onSlide(value);
        }
    }
}
