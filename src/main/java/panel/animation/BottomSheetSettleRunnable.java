/*
 * Calls the behavior's settleToState with the state and view fixed at construction, so that settle
 * can be run later as a Runnable.
 */
package panel.animation;

import android.view.View;

import com.coui.appcompat.panel.COUIBottomSheetBehavior;

public final class BottomSheetSettleRunnable implements Runnable {
    public final COUIBottomSheetBehavior behavior;
    public final View view;
    public final int state;

    public BottomSheetSettleRunnable(final COUIBottomSheetBehavior behavior, final View view,
            final int state) {
        this.behavior = behavior;
        this.view = view;
        this.state = state;
    }

    @Override
    public void run() {
        this.behavior.settleToState(state, view);
    }
}
