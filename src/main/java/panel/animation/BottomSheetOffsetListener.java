package panel.animation;

import android.animation.ValueAnimator;
import android.view.View;

import com.coui.appcompat.panel.COUIBottomSheetBehavior;

public final class BottomSheetOffsetListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final COUIBottomSheetBehavior behavior;

    public BottomSheetOffsetListener(final COUIBottomSheetBehavior behavior, final View view) {
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated float is truncated to whole pixels.
        int value = (int) ((float) animation.getAnimatedValue());
        // offsetTopAndBottom is relative, so only the change since the last frame is applied. For
        // example, Z0 10 and value 25 move the view 15 px.
        this.view.offsetTopAndBottom(value - this.behavior.Z0);
        this.behavior.l(this.view.getTop());
        // This must follow the move; updating Z0 first would make the delta zero.
        this.behavior.Z0 = value;
        if (this.behavior.W0 != null) {
            this.behavior.O(this.view);
        }
    }
}
