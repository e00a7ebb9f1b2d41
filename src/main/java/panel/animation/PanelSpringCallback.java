package panel.animation;

import com.coui.appcompat.panel.COUIBottomSheetBehavior;

import spring.Spring;
import spring.SpringListener;

/**
 * Drives the panel view t from a spring, moving it by deltas against J.
 */
public final class PanelSpringCallback implements SpringListener {
    public final com.coui.appcompat.panel.a_2 panel;
    public final int startOffset;

    public PanelSpringCallback(final com.coui.appcompat.panel.a_2 panel, final int startOffset) {
        this.panel = panel;
        this.startOffset = startOffset;
    }

    @Override
    public void onSpringStarted() {
    }

    @Override
    public void onSpringSettled() {
        // The reset runs only for this behavior type and when L exists; C(true) runs in every
        // case.
        if (panel.i() instanceof COUIBottomSheetBehavior && panel.L != null) {
            panel.I = 0;
            com.coui.appcompat.panel.a_2.n(panel, 0);
            ((COUIBottomSheetBehavior) panel.i()).F(3);
        }
        panel.C(true);
    }

    @Override
    public void onSpringUpdate(final Spring spring) {
        if (panel.M != null && panel.t != null) {
            // When a spring is at rest with zero velocity, M is pinned to its current position so
            // it does not jump when restarted.
            if (spring.wasAtRest && spring.currentState.velocity == 0.0d) {
                panel.M.startValue = panel.M.currentState.position;
                panel.M.previousState.position = panel.M.startValue;
                panel.M.currentState.velocity = 0.0d;
            } else {
                int currentOffset = (int) spring.currentState.position;
                // Only the change is applied, and J keeps the last position. For example, J 40 and
                // position 55 move t 15 px.
                panel.t.offsetTopAndBottom(currentOffset - panel.J);
                panel.J = currentOffset;
                // Passes the distance travelled from startOffset. For example, start 100 and
                // position 55 give 45.
                com.coui.appcompat.panel.a_2.n(panel, this.startOffset - currentOffset);
            }
        }
    }

    @Override
    public void onSpringStopped() {
    }
}
