/*
 * Runnable that reads the sizes of two child views and of the layout's voipTimer, then writes the
 * derived record and capsule dimensions into the host layout. It only reads getWidth and
 * getHeight, so it must run after those views have been laid out. Before layout the sizes are
 * zero, and the results shrink to the spacings and icon size alone.
 */
package app.ui.floatwindow;

import android.view.View;

public final class FloatLayoutMeasureTask implements Runnable {
    public final FloatingLayout host;
    public final View top;
    public final View target;
    public final int horizontalSpacing;
    public final int verticalSpacing;
    public final int iconSize;

    public FloatLayoutMeasureTask(FloatingLayout floatingLayout, View view, View view2, int horizontalSpacing, int verticalSpacing, int iconSize) {
        this.host = floatingLayout;
        this.top = view;
        this.target = view2;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.iconSize = iconSize;
    }

    // Computes the capsule sizes from the measured child views.
    @Override // java.lang.Runnable
    public final void run() {
        FloatingLayout host = this.host;
        View top = this.top;
        int topWidth = top.getWidth();
        int topHeight = top.getHeight();
        View target = this.target;
        int targetWidth = target.getWidth();
        int targetHeight = target.getHeight();
        int compactWidth = host.voipTimer.getWidth();
        int compactHeight = host.voipTimer.getHeight();
        int horizontalSpacing = this.horizontalSpacing;
        // The two views sit side by side, so their widths are added to the gap. For example, 100 +
        // 16 + 200 gives 316.
        host.recordWidth = topWidth + horizontalSpacing + targetWidth;
        int verticalSpacing = this.verticalSpacing;
        // The height is the taller of the two views plus the vertical spacing. For example,
        // heights 40 and 60 with spacing 12 give 72. When the heights are equal, the top view's
        // height is used.
        if (topHeight >= targetHeight) {
            host.recordHeight = topHeight + verticalSpacing;
        } else {
            host.recordHeight = targetHeight + verticalSpacing;
        }
        int iconSize = this.iconSize;
        // The capsule holds the icon and the timer in a row. For example, spacing 16 + icon 24 +
        // timer 80 gives 120.
        host.capsuleWidth = horizontalSpacing + iconSize + compactWidth;
        // The taller of the icon and the timer sets the capsule height. For example, icon 24 and
        // timer 30 with spacing 12 give 42.
        if (iconSize >= compactHeight) {
            host.capsuleHeight = verticalSpacing + iconSize;
        } else {
            host.capsuleHeight = verticalSpacing + compactHeight;
        }
    }
}
