package panel.animation;

import android.view.View;

import com.coui.appcompat.panel.COUIBottomSheetBehavior;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

/**
 * A property that moves the view by deltas against the last offset, as the offset listener does.
 */
public final class BottomSheetOffsetProperty extends FloatPropertyCompat<Object> {
    public final View view;
    public final COUIBottomSheetBehavior behavior;

    public BottomSheetOffsetProperty(final COUIBottomSheetBehavior behavior, final View view) {
        super("offsetTopAndBottom");
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public float getValue(final Object o) {
        // Reading the start value clears the last offset, so each animation starts at 0 and measures
        // later deltas from the view's current position.
        behavior.lastAnimatedOffset = 0;
        return 0;
    }

    @Override
    public void setValue(final Object target, final float value) {
        View targetView = (View) target;
        // The value is truncated to whole pixels before the delta is taken.
        int offset = (int) value;
        // move by the difference to the last applied offset
        targetView.offsetTopAndBottom(offset - this.behavior.lastAnimatedOffset);
        this.behavior.notifySlide(this.view.getTop());
        this.behavior.lastAnimatedOffset = offset;
    }
}
