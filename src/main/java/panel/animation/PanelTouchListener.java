/*
 * On a press, shows the dim view and, when animation is enabled, marks the content touched and
 * animates its bgAlpha from 0 to 1 over 200 ms.
 */
package panel.animation;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import com.coui.appcompat.panel.COUIPanelContentLayout;

public final class PanelTouchListener implements View.OnTouchListener {
    public final boolean animate;
    public final COUIPanelContentLayout content;
    public final View dimView;

    public PanelTouchListener(final COUIPanelContentLayout content, final View dimView, final boolean animate) {
        this.content = content;
        this.dimView = dimView;
        this.animate = animate;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Every event is consumed, but only ACTION_DOWN does any work.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (dimView != null) {
            dimView.setVisibility(View.VISIBLE);
        }
        // Without animation only the dim view is shown.
        if (!animate) {
            return true;
        }
        content.touched = true;
        ValueAnimator runningAnimator = content.backgroundAnimators.showAnimator;
        // A running show animator is stopped before the new one starts.
        if (runningAnimator != null && runningAnimator.isRunning()) {
            runningAnimator.cancel();
        }
        // A new animator is built and stored in hideAnimator on each press; its frames go to
        // BackgroundAlphaListener with the dim view and argument 1.
        content.backgroundAnimators.hideAnimator = ValueAnimator.ofPropertyValuesHolder(
                new PropertyValuesHolder[]{
                        PropertyValuesHolder.ofFloat("bgAlpha", 0.0F,
                                1.0F)});
        content.backgroundAnimators.hideAnimator.setInterpolator(PanelAnimators.interpolator);
        content.backgroundAnimators.hideAnimator.setDuration(200);
        content.backgroundAnimators.hideAnimator.addUpdateListener(new BackgroundAlphaListener(content.backgroundAnimators, dimView, 1));
        content.backgroundAnimators.hideAnimator.start();
        return true;
    }
}
