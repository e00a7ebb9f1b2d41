/*
 * Sets only the top and bottom of mainMenuBounds and keeps left and right.
 */
package app.popup;

import android.graphics.Rect;

/**
 * Centers the main menu vertically on the anchor, kept inside the available bounds when it fits.
 */
public final class VerticalCenterRule implements PopupLayoutListener
{
    public final MainMenuPopup host;

    public VerticalCenterRule(MainMenuPopup host)
    {
        this.host = host;
    }

    @Override
    public void onPositionChanged(LocateParams locateParams)
    {
        int top = locateParams.anchorBounds.centerY() - host.mainMenuHeight / 2;
        Rect availableBounds = host.availableBounds;
        // The clamp applies only when the menu fits the available height. A taller menu stays
        // centered on the anchor even if it overflows both ends. Example: centerY 50, height 400
        // and available 0..2000 give top -150, which is clamped to 0.
        if (availableBounds.bottom - availableBounds.top >= host.mainMenuHeight)
        {
            top = Math.min(Math.max(top, availableBounds.top), host.availableBounds.bottom
                - host.mainMenuHeight);
        }
        locateParams.mainMenuBounds.set(locateParams.mainMenuBounds.left, top, locateParams.mainMenuBounds.right,
            host.mainMenuHeight + top);
    }
}
