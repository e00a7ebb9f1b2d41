package panel.animation;

import com.coui.appcompat.panel.COUIBottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.dynamicanimation.animation.DynamicAnimation;

/**
 * End hook for a property animation, hiding the sheet as the animator-based hide listener does.
 */
public final class BottomSheetHideCallback implements DynamicAnimation.OnAnimationEndListener {
    public final COUIBottomSheetBehavior behavior;

    public BottomSheetHideCallback(final COUIBottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        behavior.moveToState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
