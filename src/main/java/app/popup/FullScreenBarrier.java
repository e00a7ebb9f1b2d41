/*
 * Barrier of type 0 and direction -1 that covers the popup's whole display frame and uses the
 * shared outsets.
 */
package app.popup;

import android.graphics.Rect;

public final class FullScreenBarrier extends MainMenuPopup.BarrierBounds
{
    public final MainMenuPopup popup;

    public FullScreenBarrier(MainMenuPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public int getType()
    {
        return 0;
    }

    @Override
    public int getBarrierDirection()
    {
        return -1;
    }

    @Override
    public Rect getOutsets()
    {
        return MainMenuPopup.BARRIER_OUTSETS;
    }

    @Override
    public Rect getDisplayFrame()
    {
        // Returns the popup's own Rect rather than a copy, so later changes to displayFrame show
        // through to callers.
        return popup.displayFrame;
    }
}
