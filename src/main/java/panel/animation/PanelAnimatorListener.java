package panel.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.coui.appcompat.panel.COUIBottomSheetBehavior;

public final class PanelAnimatorListener extends AnimatorListenerAdapter {
    public final com.coui.appcompat.panel.a_2 panel;

    public PanelAnimatorListener(final com.coui.appcompat.panel.a_2 panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = panel;
        // When the behavior reports 5 as the animation starts, it is switched with U(3) first; i()
        // is checked for null before q() is read.
        if (null != dialog.i() && dialog.i().q() == 5) {
            ((COUIBottomSheetBehavior) dialog.i()).U(3);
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
            if (null != panel.i() && panel.i().q() == 3) {
            }
        }
    }
}
