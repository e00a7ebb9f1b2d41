package panel.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class PanelHideAnimatorListener extends AnimatorListenerAdapter {
    public final com.coui.appcompat.panel.COUIBottomSheetDialog panel;

    public PanelHideAnimatorListener(final com.coui.appcompat.panel.COUIBottomSheetDialog panel) {
        this.panel = panel;
    }

    /**
     * Same flag handling as the show listener, except that animating is set before the superclass call.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        panel.animating = true;
        super.onAnimationStart(animation);
    }

    /**
     * clearAnimator and finishPendingDismiss run after every end, including the one that follows a cancel.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        panel.animating = false;
        panel.clearAnimator();
        panel.finishPendingDismiss();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        panel.animating = false;
        super.onAnimationCancel(animation);
    }
}
