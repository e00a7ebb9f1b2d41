package panel.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class PanelAnimatorListener extends AnimatorListenerAdapter {
    public final com.coui.appcompat.panel.COUIBottomSheetDialog panel;

    public PanelAnimatorListener(final com.coui.appcompat.panel.COUIBottomSheetDialog panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = panel;
        // When the behavior reports 5 as the animation starts, it is switched to 3 first; the
        // behavior is checked for null before its state is read.
        if (null != dialog.getBehavior() && dialog.getBehavior().getState() == 5) {
            dialog.getBehavior().setState(3);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Without the bottom sheet there is nothing to place; unless it is sliding out, it is moved to
        // its resting translation.
        if (null != panel.bottomSheet) {
            if (!panel.isSlidingOut()) {
                panel.bottomSheet.setTranslationY(panel.restTranslationY);
            }
            if (null != panel.getSheetBehavior() && panel.getSheetBehavior().getState() == 3) {
            }
        }
    }
}
