/*
 * Animation update listener that sends each frame of a ValueAnimator to one of four static
 * FloatingLayout update methods. The id fixed at construction picks the method, and the layout is
 * passed along with the animator.
 */
package app.ui.floatwindow;

import android.animation.ValueAnimator;

/**
 * One listener serves four animations, chosen by id: 0 bubble unfold, 1 fold into the bubble, 2
 * float window to capsule, 3 capsule to float window.
 */
public final class FloatAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int id;
    public final FloatingLayout layout;

    public FloatAnimUpdateListener(FloatingLayout floatingLayout, int id) {
        this.id = id;
        this.layout = floatingLayout;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int id = this.id;
        FloatingLayout floatingLayout = this.layout;
        // Id 0 calls updateFloatToCapsule, 1 calls updateBubbleExpand and 2 calls
        // updateFloatWindowFrame. Any other id, negative ones included, falls through to
        // updateCapsuleExpand.
        switch (id) {
            case 0:
                FloatingLayout.updateFloatToCapsule(floatingLayout, valueAnimator);
                return;
            case 1:
                FloatingLayout.updateBubbleExpand(floatingLayout, valueAnimator);
                return;
            case 2:
                FloatingLayout.updateFloatWindowFrame(floatingLayout, valueAnimator);
                return;
            default:
                FloatingLayout.updateCapsuleExpand(floatingLayout, valueAnimator);
                return;
        }
    }
}
