package panel.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * animating is true while the animation runs. A cancel clears it at once, but Android still calls
 * onAnimationEnd afterwards, so clearAnimator and finishPendingDismiss run either way.
 */
public final class PanelShowAnimatorListener extends AnimatorListenerAdapter {
    public final com.coui.appcompat.panel.COUIBottomSheetDialog panel;

    public PanelShowAnimatorListener(final com.coui.appcompat.panel.COUIBottomSheetDialog panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        panel.animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        panel.animating = false;
        panel.clearAnimator();
        panel.finishPendingDismiss();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        panel.animating = false;
    }
}
