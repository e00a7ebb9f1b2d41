/*
 * Barrier of type 2 and direction 0 for the left screen edge. Its frame is a strip from x=0 to the
 * larger of the configured margin and the safe frame's left inset, spanning the display's height.
 */
package app.popup;

import android.graphics.Rect;

public final class LeftEdgeBarrier extends MainMenuPopup.BarrierBounds
{
    public final MainMenuPopup popup;
    /**
     * The same Rect is reused on every getDisplayFrame call, so each call overwrites what the
     * previous call returned.
     */
    public final Rect bounds = new Rect();

    public LeftEdgeBarrier(MainMenuPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public int getType()
    {
        return 2;
    }

    @Override
    public int getBarrierDirection()
    {
        return 0;
    }

    @Override
    public Rect getOutsets()
    {
        return MainMenuPopup.BARRIER_OUTSETS;
    }

    @Override
    public Rect getDisplayFrame()
    {
        int margin = popup.marginSpec.margin();
        // Example: margin 24 and safeFrame.left 80 give a strip from 0 to 80.
        if (margin < popup.safeFrame.left)
        {
            margin = popup.safeFrame.left;
        }
        final int height = Math.abs(popup.displayFrame.height());
        bounds.set(0, 0, margin, height);
        return bounds;
    }
}
