/*
 * Animator listener that completes the change from capsule to float window on a FloatingLayout.
 * Start sets the layout's animating flag. End and cancel both call showFloatWindow, so the layout
 * reaches its final state even when the animation is interrupted. That method clears the flag,
 * makes the float view fully visible, hides the capsule, and gives both the window params and the
 * container params the target size. It then applies the target corner radius, switches the state
 * to FLOAT_WINDOW_STATE and calls postEnterCapsule.
 */
package app.ui.floatwindow;

import android.animation.Animator;
import android.view.View;
import android.view.WindowManager;

import app.audio.util.AudioLog;

public final class FloatWindowShowListener implements Animator.AnimatorListener {
    public final FloatingLayout owner;

    public FloatWindowShowListener(FloatingLayout floatingLayout) {
        this.owner = floatingLayout;
    }

    public final void showFloatWindow() {
        FloatingLayout floatingLayout = this.owner;
        floatingLayout.animating = false;
        // Without a float view the method stops here. Only the animating flag has been cleared,
        // and the state and sizes stay as they were.
        if (floatingLayout.floatView == null) {
            AudioLog.warn("FloatingLayout", "updateCapsuleToFloatWindowState mFloatWindow is null, return");
            return;
        }
        floatingLayout.floatView.setVisibility(View.VISIBLE);
        floatingLayout.floatView.setAlpha(1.0f);
        floatingLayout.capsuleView.setAlpha(0.0f);
        floatingLayout.capsuleView.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams layoutParams = floatingLayout.windowParams;
        int width = floatingLayout.toWidth;
        // The window params and the container params get the same target size, but only the
        // container params are pushed to a view here.
        layoutParams.width = width;
        int height = floatingLayout.toHeight;
        layoutParams.height = height;
        floatingLayout.containerParams.width = width;
        floatingLayout.containerParams.height = height;
        floatingLayout.floatView.setLayoutParams(floatingLayout.containerParams);
        FloatingLayout.applyCornerRadius(floatingLayout, floatingLayout.toCornerRadius);
        // The state changes only after the views, sizes and corners are final. postEnterCapsule is
        // called last, once the state is FLOAT_WINDOW_STATE.
        floatingLayout.state = FloatingLayout.WindowState.FLOAT_WINDOW_STATE;
        floatingLayout.postEnterCapsule();
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        showFloatWindow();
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        showFloatWindow();
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        this.owner.animating = true;
    }
}
