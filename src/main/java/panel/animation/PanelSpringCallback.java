package panel.animation;

import com.coui.appcompat.panel.COUIBottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import spring.Spring;
import spring.SpringListener;

/**
 * Drives the bottom sheet from a spring, moving it by deltas against lastSpringOffset.
 */
public final class PanelSpringCallback implements SpringListener {
    public final com.coui.appcompat.panel.COUIBottomSheetDialog panel;
    public final int startOffset;

    public PanelSpringCallback(final com.coui.appcompat.panel.COUIBottomSheetDialog panel, final int startOffset) {
        this.panel = panel;
        this.startOffset = startOffset;
    }

    @Override
    public void onSpringStarted() {
    }

    @Override
    public void onSpringSettled() {
        // The reset runs only for this behavior type and when a sheet is dragged; setContentEnabled(true) runs in every
        // case.
        if (panel.getSheetBehavior() instanceof COUIBottomSheetBehavior && panel.draggedSheet != null) {
            panel.dragOffset = 0;
            com.coui.appcompat.panel.COUIBottomSheetDialog.updateDragDim(panel, 0);
            ((COUIBottomSheetBehavior) panel.getSheetBehavior()).moveToState(BottomSheetBehavior.STATE_EXPANDED);
        }
        panel.setContentEnabled(true);
    }

    @Override
    public void onSpringUpdate(final Spring spring) {
        if (panel.dragSpring != null && panel.bottomSheet != null) {
            // When a spring is at rest with zero velocity, the drag spring is pinned to its current position so
            // it does not jump when restarted.
            if (spring.wasAtRest && spring.currentState.velocity == 0.0d) {
                panel.dragSpring.startValue = panel.dragSpring.currentState.position;
                panel.dragSpring.previousState.position = panel.dragSpring.startValue;
                panel.dragSpring.currentState.velocity = 0.0d;
            } else {
                int currentOffset = (int) spring.currentState.position;
                // Only the change is applied, and lastSpringOffset keeps the last position. For example, 40 and
                // position 55 move the sheet 15 px.
                panel.bottomSheet.offsetTopAndBottom(currentOffset - panel.lastSpringOffset);
                panel.lastSpringOffset = currentOffset;
                // Passes the distance travelled from startOffset. For example, start 100 and
                // position 55 give 45.
                com.coui.appcompat.panel.COUIBottomSheetDialog.updateDragDim(panel, this.startOffset - currentOffset);
            }
        }
    }

    @Override
    public void onSpringStopped() {
    }
}
