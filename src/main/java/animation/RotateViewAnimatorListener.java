/*
 * Keeps field e of the rotate view in step with an animator: it is set to true when the animation
 * starts and back to false when it ends or is cancelled.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.coui.appcompat.rotateview.COUIRotateView;

public final class RotateViewAnimatorListener extends AnimatorListenerAdapter {
    public final COUIRotateView rotateView;

    public RotateViewAnimatorListener(COUIRotateView rotateView) {
        this.rotateView = rotateView;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        this.rotateView.e = false;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.rotateView.e = false;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        this.rotateView.e = true;
    }
}
