// Stand-in for the maker's UI-kit panel background-alpha listener: applies the animated "bgAlpha"
// to the dim view (kind 1 shows it, kind 0 hides it) and keeps the progress.
package panel.animation;

import android.animation.ValueAnimator;
import android.view.View;

public final class BackgroundAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    private final PanelAnimators animators;
    private final View dimView;
    private final int kind;

    public BackgroundAlphaListener(PanelAnimators animators, View dimView, int kind) {
        this.animators = animators;
        this.dimView = dimView;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue("bgAlpha");
        animators.progress = kind == 1 ? alpha : 1f - alpha;
        if (dimView != null) {
            dimView.setAlpha(animators.progress);
        }
    }
}
