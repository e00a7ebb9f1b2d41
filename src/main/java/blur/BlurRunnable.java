/*
 * Builds a new ViewRootManager for the given container view and stores it on the floating layout,
 * replacing any earlier one. It then applies a corner radius picked by the layout's
 * supportsSummary flag.
 */
package blur;

import android.view.View;

import com.oplus.audiomonitor.R;
import com.oplus.view.ViewRootManager;

import app.ui.floatwindow.FloatingLayout;

/**
 * Posted on the card's container: once it is attached, the container's window root takes the
 * blur and the card's corner radius. The animations round the card through that root from then
 * on, and the border is drawn with the same radius.
 */
public final class BlurRunnable implements Runnable {
    public final FloatingLayout owner;
    public final View view;

    public BlurRunnable(FloatingLayout owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        // Must run after the view is attached, which is why the work is posted rather than done
        // directly.
        owner.rootManager = new ViewRootManager(view);
        // The full window's radius: dp28 with summary, dp20 for the record-only card.
        int radius = owner.getResources().getDimensionPixelSize(owner.supportsSummary ? R.dimen.dp28 : R.dimen.dp20);
        FloatingLayout.applyCornerRadius(owner, radius);
    }
}
