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
        // example, a last offset of 10 and value 25 move the view 15 px.
        this.view.offsetTopAndBottom(value - this.behavior.lastAnimatedOffset);
        this.behavior.notifySlide(this.view.getTop());
        // This must follow the move; updating the last offset first would make the delta zero.
        this.behavior.lastAnimatedOffset = value;
        if (this.behavior.settlingView != null) {
            this.behavior.invalidateSheet(this.view);
        }
    }
}
