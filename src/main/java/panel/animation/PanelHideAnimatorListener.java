package panel.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class PanelHideAnimatorListener extends AnimatorListenerAdapter {
    public final com.coui.appcompat.panel.a_2 panel;

    public PanelHideAnimatorListener(final com.coui.appcompat.panel.a_2 panel) {
        this.panel = panel;
    }

    /**
     * Same flag handling as the show listener, except that Y is set before the superclass call.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        panel.Y = true;
        super.onAnimationStart(animation);
    }

    /**
     * G and B run after every end, including the one that follows a cancel.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        panel.Y = false;
        panel.G();
        panel.B();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        panel.Y = false;
        super.onAnimationCancel(animation);
    }
}
