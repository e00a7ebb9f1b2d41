/*
 * Holds background show and hide animators created on demand, their shared preset interpolator and
 * a progress value.
 */
package panel.animation;

import android.animation.ValueAnimator;

import interpolator.PresetInterpolator;

public final class PanelAnimators {
    public static final PresetInterpolator interpolator = new PresetInterpolator(0);

    // 延迟初始化
    public ValueAnimator showAnimator, hideAnimator;
    public Float progress = 0f;
}
