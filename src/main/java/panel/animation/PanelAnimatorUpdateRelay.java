/*
 * Per-frame listener that hands the panel, the velocity calculator and the animator captured at
 * construction to the dialog's static updateSheetTranslation.
 */
package panel.animation;

import android.animation.ValueAnimator;

import com.oplus.dynamicframerate.AnimationVelocityCalculator;

/**
 * Forwards every frame to the panel's static updateSheetTranslation, together with the calculator
 * and animator captured here.
 */
public final class PanelAnimatorUpdateRelay implements ValueAnimator.AnimatorUpdateListener {
    public final AnimationVelocityCalculator calculator;
    public final com.coui.appcompat.panel.COUIBottomSheetDialog panel;
    public final ValueAnimator animator;

    public PanelAnimatorUpdateRelay(final com.coui.appcompat.panel.COUIBottomSheetDialog panel, final AnimationVelocityCalculator calculator,
            final ValueAnimator animator) {

        this.panel = panel;
        this.calculator = calculator;
        this.animator = animator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animation argument is not used; the animator captured at construction is passed in
        // its place.
        com.coui.appcompat.panel.COUIBottomSheetDialog.updateSheetTranslation(panel, calculator, this.animator);
    }
}
