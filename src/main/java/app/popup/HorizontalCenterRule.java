/*
 * Sets only the left and right of mainMenuBounds and keeps its current top and bottom. The anchor
 * is read from the host's locateParams, while the result goes into the locateParams passed in.
 */
package app.popup;

import android.graphics.Rect;
import android.util.Log;

/**
 * Centers the main menu horizontally on the anchor, shifted to stay inside the available bounds.
 */
public final class HorizontalCenterRule implements PopupLayoutListener
{
    public final MainMenuPopup host;

    public HorizontalCenterRule(MainMenuPopup host)
    {
        this.host = host;
    }

    @Override
    public void onPositionChanged(LocateParams locateParams)
    {
        Rect availableBounds = host.availableBounds;
        int availableLeft = availableBounds.left;
        // Example: anchor centerX 100, width 300, available 0..1080 gives left -50, which is
        // clamped to 0. Since 300 fits inside 1080, the result is 0.
        int left = host.locateParams.anchorBounds.centerX() - host.mainMenuWidth / 2;
        if (left < availableLeft)
        {
            left = availableLeft;
        }
        if (left + host.mainMenuWidth > availableBounds.right)
        {
            left = availableBounds.right - host.mainMenuWidth;
        }
        // This is true only when the menu is wider than the available bounds. Example: available
        // 40..300 and width 400 gives left 40, then 300-400=-100, which is still below 40. The
        // menu is then centered at 170-200=-30 and overhangs both sides equally.
        if (left < availableLeft)
        {
            left = availableBounds.centerX() - host.mainMenuWidth / 2;
        }
        if (MainMenuPopup.DEBUG)
        {
            Log.d("PopupMenuLocateHelper", "mMainMenuLocateXRule mAnchor"
                + " [left " + host.locateParams.anchorBounds.left
                + " top " + host.locateParams.anchorBounds.top
                + " right " + host.locateParams.anchorBounds.right
                + " bottom " + host.locateParams.anchorBounds.bottom
                + "] mMainMenuWidth " + host.mainMenuWidth
                + " mAvailableBounds"
                + " [left " + availableBounds.left
                + " top " + availableBounds.top
                + " right " + availableBounds.right
                + " bottom " + availableBounds.bottom
                + "] result x = " + left);
        }
        locateParams.mainMenuBounds.set(left, locateParams.mainMenuBounds.top, host.mainMenuWidth + left,
            locateParams.mainMenuBounds.bottom);
    }
}
