/*
 * Barrier of type 2 and direction 2 for the right screen edge. Its frame is a strip that ends at
 * the display's right edge and is as wide as the larger of the configured margin and the gap
 * between the display's and the safe frame's right edges.
 */
package app.popup;

import android.graphics.Rect;

public final class RightEdgeBarrier extends MainMenuPopup.BarrierBounds
{
    public final MainMenuPopup popup;
    /**
     * The same Rect is reused and overwritten on each getDisplayFrame call.
     */
    public final Rect bounds = new Rect();

    public RightEdgeBarrier(MainMenuPopup popup)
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
        return 2;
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
        final int diff = popup.displayFrame.right - popup.safeFrame.right;
        // Example: display right 1080, safe right 1000 and margin 24 give a diff of 80, so the
        // strip spans 1000 to 1080.
        if (margin < diff)
        {
            margin = diff;
        }
        final int rightBound = popup.displayFrame.right;
        final int height = Math.abs(popup.displayFrame.height());
        bounds.set(rightBound - margin, 0, rightBound, height);
        return bounds;
    }
}
