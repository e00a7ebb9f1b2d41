package app.bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior behavior;

    public BottomSheetAnimatorListener(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Float values, or this cast throws ClassCastException.
        float animatedValue = (Float) animator.getAnimatedValue();
        f4.f_2 materialShapeDrawable = this.behavior.i;
        // Does nothing while behavior.i is null.
        if (materialShapeDrawable != null) {
            materialShapeDrawable.m(animatedValue);
        }
    }
}
