package panel.animation;

import android.view.View;

import com.coui.appcompat.panel.COUIGuideBehavior;

/**
 * Calls the guide behavior's settleToState later with the state and view captured at construction.
 */
public final class GuideSettleRunnable implements Runnable {
    public final COUIGuideBehavior behavior;
    public final View view;
    public final int state;

    public GuideSettleRunnable(final COUIGuideBehavior behavior, final View view, final int state) {
        this.behavior = behavior;
        this.view = view;
        this.state = state;
    }

    @Override
    public void run() {
        this.behavior.settleToState(this.state, this.view);
    }
}
