package panel.animation;

import com.coui.appcompat.panel.COUIBottomSheetBehavior;

import dynamics.PropertyAnimation;

/**
 * End hook for a property animation, calling F(5) just as the animator-based hide listener does.
 */
public final class BottomSheetHideCallback implements PropertyAnimation.EndListener {
    public final COUIBottomSheetBehavior behavior;

    public BottomSheetHideCallback(final COUIBottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onEnd() {
        behavior.F(5);
    }
}
