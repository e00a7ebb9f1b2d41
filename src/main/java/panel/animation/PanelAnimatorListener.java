package panel.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class PanelAnimatorListener extends AnimatorListenerAdapter {
    public final com.coui.appcompat.panel.a_2 panel;

    public PanelAnimatorListener(final com.coui.appcompat.panel.a_2 panel) {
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
        // Without the view t there is nothing to place; when y() is false, t is moved to
        // translation R.
        if (null != panel.t) {
            if (!panel.y()) {
                panel.t.setTranslationY(panel.R);
            }
            if (null != panel.i() && panel.i().getState() == 3) {
            }
        }
    }
}
