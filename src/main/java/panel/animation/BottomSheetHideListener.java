package panel.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.coui.appcompat.panel.COUIBottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Android also calls onAnimationEnd after a cancel, so a cancelled hide still hides the sheet.
 */
public final class BottomSheetHideListener extends AnimatorListenerAdapter {
    public final COUIBottomSheetBehavior behavior;

    public BottomSheetHideListener(final COUIBottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        behavior.moveToState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
