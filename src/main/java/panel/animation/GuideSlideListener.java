package panel.animation;

import android.animation.ValueAnimator;

import com.coui.appcompat.panel.COUIGuideBehavior;

import slide.SlideCallback;

/**
 * Relays animated floats to the guide behavior's slide callback, read on every frame; a null
 * callback skips the frame.
 */
public final class GuideSlideListener implements ValueAnimator.AnimatorUpdateListener {
    public final COUIGuideBehavior behavior;

    public GuideSlideListener(final COUIGuideBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        SlideCallback callback = this.behavior.slideCallback;
        if (callback != null) {
            callback.onSlide(value);
        }
    }
}
