/*
 * Picks the main menu's top. It widens the anchor by its outsets, then checks the space above and
 * below that rect inside availableBounds. The menu is placed flush against the rect on the first
 * side that fits, checking the preferred side first. Only the top and bottom of mainMenuBounds are
 * written, and the chosen top is also left in the top field.
 */
package app.popup;

import android.graphics.Rect;
import android.util.Log;

/**
 * Places the main menu above or below the anchor, trying the preferred side first.
 */
public final class VerticalLocateRule implements PopupLayoutListener
{
    public final MainMenuPopup popup;
    /**
     * Holds the result of the last onPositionChanged call and is overwritten on every call.
     */
    public int top;

    public VerticalLocateRule(MainMenuPopup popup)
    {
        this.popup = popup;
        this.top = 0;
    }

    @Override
    public void onPositionChanged(LocateParams locateParams)
    {
        final Rect rect = new Rect();
        rect.set(
            locateParams.anchorBounds.left - locateParams.anchorOutsets.left,
            locateParams.anchorBounds.top - locateParams.anchorOutsets.top,
            locateParams.anchorBounds.right + locateParams.anchorOutsets.right,
            locateParams.anchorBounds.bottom + locateParams.anchorOutsets.bottom
        );
        // This is the fallback when neither side fits: the menu starts at the available top.
        top = popup.availableBounds.top;
        // constraintTop is the first usable y below the widened anchor, and constraintBottom is
        // the last usable y above it. Example: available 0..2000, anchor 900..1000 and height 1200
        // leave 900 above and 1000 below, so top stays 0. With height 800 and preferAbove, the top
        // is 100.
        int constraintTop = Math.max(rect.bottom, top);
        int constraintBottom = Math.min(rect.top, popup.availableBounds.bottom);
        if (popup.preferAbove)
        {
            if (constraintBottom - popup.availableBounds.top >= popup.mainMenuHeight)
            {
                top = constraintBottom - popup.mainMenuHeight;
            } else if (popup.availableBounds.bottom - constraintTop >= popup.mainMenuHeight)
            {
                top = constraintTop;
            }
        } else
        {
            if (popup.availableBounds.bottom - constraintTop >= popup.mainMenuHeight)
            {
                top = constraintTop;
            } else if (constraintBottom - popup.availableBounds.top >= popup.mainMenuHeight)
            {
                top = constraintBottom - popup.mainMenuHeight;
            }
        }
        if (MainMenuPopup.DEBUG)
        {
            Log.d("PopupMenuLocateHelper", "mMainMenuLocateYRule anchorBounds"
                + " [left " + rect.left
                + " top " + rect.top
                + " right " + rect.right
                + " bottom " + rect.bottom
                + "] mMainMenuHeight " + popup.mainMenuHeight
                + " mAvailableBounds"
                + " [left " + popup.availableBounds.left
                + " top " + popup.availableBounds.top
                + " right " + popup.availableBounds.right
                + " bottom " + popup.availableBounds.bottom
                + "] result y = " + top);
        }
        locateParams.mainMenuBounds.set(
            locateParams.mainMenuBounds.left,
            top,
            locateParams.mainMenuBounds.right,
            top + popup.mainMenuHeight
        );
    }
}
