/*
 * Animator listener that completes the collapse of a FloatingLayout into its edge bubble. Start
 * sets the layout's animating flag. End and cancel both call showBubble, which writes the final
 * bubble geometry, state and corner radius directly onto the layout's shared fields. End then also
 * excludes the whole window from system gestures. The listener reads the target and start sizes
 * (toWidth, toHeight, fromHeight, startY) that the layout prepared before the animation.
 */
package app.ui.floatwindow;

import android.animation.Animator;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

public final class BubbleStateListener implements Animator.AnimatorListener {
    public final FloatingLayout owner;

    public BubbleStateListener(FloatingLayout floatingLayout) {
        this.owner = floatingLayout;
    }

    /**
     * Snaps the layout to its final bubble geometry whatever point the animation reached, which is
     * why cancel calls it as well as end.
     */
    public final void showBubble() {
        FloatingLayout floatingLayout = this.owner;
        floatingLayout.animating = false;
        floatingLayout.state = FloatingLayout.WindowState.BUBBLE_STATE;
        View view = floatingLayout.capsuleView;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        floatingLayout.containerParams.setMarginStart(0);
        floatingLayout.containerParams.setMarginEnd(0);
        floatingLayout.containerParams.width = floatingLayout.toWidth;
        floatingLayout.containerParams.height = floatingLayout.toHeight;
        floatingLayout.minimizedView.setLayoutParams(floatingLayout.containerParams);
        // The bubble sits half off the screen edge. For example, with toWidth 80 and screenWidth
        // 1080, x is -40 on the left and 1040 on the right.
        int x = floatingLayout.isOnLeft ? -(floatingLayout.toWidth / 2) : floatingLayout.screenWidth - (floatingLayout.toWidth / 2);
        if (floatingLayout.isOnLeft) {
            floatingLayout.rightBubble.setAlpha(1.0f);
        } else {
            floatingLayout.leftBubble.setAlpha(1.0f);
        }
        // This keeps the vertical center of the view as it was before the animation. For example,
        // with fromHeight 200, startY 500 and toHeight 80, centerY is 600 and the bubble's top is
        // 560.
        int centerY = floatingLayout.fromHeight / 2 + floatingLayout.startY;
        floatingLayout.updateWindowBounds(x, centerY - (floatingLayout.toHeight / 2), floatingLayout.toWidth, floatingLayout.toHeight);
        floatingLayout.toRelativePosition(x, centerY - (floatingLayout.toHeight / 2));
        FloatingLayout.applyCornerRadius(floatingLayout, floatingLayout.toCornerRadius);
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        showBubble();
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        showBubble();
        FloatingLayout floatingLayout = this.owner;
        ArrayList<Rect> arrayList = new ArrayList<>();
        // The rectangle is read after showBubble has run, so it uses the window size that is
        // current once the bubble is in place.
        arrayList.add(new Rect(0, 0, floatingLayout.windowParams.width, floatingLayout.windowParams.height));
        floatingLayout.setSystemGestureExclusionRects(arrayList);
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        this.owner.animating = true;
    }
}
