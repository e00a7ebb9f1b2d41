package panel.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Y is true while the animation runs. A cancel clears it at once, but Android still calls
 * onAnimationEnd afterwards, so G and B run either way.
 */
public final class PanelShowAnimatorListener extends AnimatorListenerAdapter {
    public final com.coui.appcompat.panel.a_2 panel;

    public PanelShowAnimatorListener(final com.coui.appcompat.panel.a_2 panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        panel.Y = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        panel.Y = false;
        panel.G();
        panel.B();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        panel.Y = false;
    }
}
