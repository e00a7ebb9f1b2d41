/*
 * Describes the barrier strip along the top of the display for MainMenuPopup. Its type, direction
 * and outsets are fixed, while its rectangle is recomputed from the popup's current frames on
 * every getDisplayFrame call.
 */
package app.popup;

import android.graphics.Rect;

public final class TopEdgeBarrier extends MainMenuPopup.BarrierBounds
{
    public final MainMenuPopup popup;
    public final Rect bounds = new Rect();

    public TopEdgeBarrier(MainMenuPopup popup)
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
        return 1;
    }

    @Override
    public Rect getOutsets()
    {
        return MainMenuPopup.BARRIER_OUTSETS;
    }

    @Override
    public Rect getDisplayFrame()
    {
        // Math.abs keeps the width non-negative even when displayFrame's right edge lies left of
        // its left edge.
        int width = Math.abs(popup.displayFrame.width());
        // The strip runs from y 0 down to safeFrame.top plus topBarrierOffset, across the full
        // display width. bounds is reused and overwritten on each call.
        int height = popup.safeFrame.top + popup.topBarrierOffset;
        bounds.set(0, 0, width, height);
        return bounds;
    }
}
