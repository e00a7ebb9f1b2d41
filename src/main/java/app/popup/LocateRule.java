/*
 * Sizes subMenuBounds to the sub menu at the origin, chooses an x and a y, then offsets it into
 * place. It reads mainMenuDisplayBounds, so that rect must already be current; SubMenuLocateRule
 * fills it. Only the bottom edge of availableBounds is enforced vertically, so a sub menu that is
 * too tall can still extend above the available top.
 */
package app.popup;

import android.graphics.Rect;

/**
 * Places the sub menu next to the (possibly shrunk) main menu.
 */
public final class LocateRule implements PopupLayoutListener
{
    public final MainMenuPopup popup;

    public LocateRule(MainMenuPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public void onPositionChanged(LocateParams locateParams)
    {
        locateParams.subMenuBounds.set(0, 0, popup.subMenuWidth, popup.subMenuHeight);

        // x
        int finalX = 0;
        // When the main menu is shrunk, the sub menu lines up with its left edge. Otherwise it
        // sits beside the display bounds on the preferred side, overlapping by subMenuOverlapX,
        // and moves to the other side if it would reach the available edge.
        if (popup.shouldShrinkMainMenu())
        {
            finalX = locateParams.mainMenuBounds.left;
        } else if (popup.preferRight)
        {
            // Example: display right 500, overlap 20 and width 300 give x 480. That is kept if
            // available right is 800 (780 < 800), and flipped to the left side if it is 760.
            finalX = locateParams.mainMenuDisplayBounds.right - popup.subMenuOverlapX;
            if (finalX + popup.subMenuWidth >= popup.availableBounds.right)
            {
                finalX = locateParams.mainMenuDisplayBounds.left + popup.subMenuOverlapX - popup.subMenuWidth;
            }
        } else
        {
            finalX = locateParams.mainMenuDisplayBounds.left + popup.subMenuOverlapX - popup.subMenuWidth;
            if (finalX <= popup.availableBounds.left)
            {
                finalX = locateParams.mainMenuDisplayBounds.right - popup.subMenuOverlapX;
            }
        }

        // y
        int finalY = 0;
        if (popup.shouldShrinkMainMenu())
        {
            finalY = popup.subMenuAnchorBounds.top - locateParams.mainMenuBounds.top;
            // Scales the sub anchor's offset inside the main menu by how much the height shrank,
            // so it lands on the same spot in the display bounds. A zero height falls back to 1.
            // Example: offset 200, height 600 and display height 450 give 150.
            float heightRatio = locateParams.mainMenuBounds.height() > 0
                ? (float) locateParams.mainMenuDisplayBounds.height() / locateParams.mainMenuBounds.height() : 1.0f;
            finalY = (int) (heightRatio * finalY + locateParams.mainMenuDisplayBounds.top) - popup.subMenuOverlapY;
            if (finalY + popup.subMenuHeight >= popup.availableBounds.bottom)
            {
                finalY = popup.availableBounds.bottom - popup.subMenuHeight;
            }
        } else
        {
            finalY = popup.subMenuAnchorBounds.top;
            if (finalY + popup.subMenuHeight >= popup.availableBounds.bottom)
            {
                finalY = popup.availableBounds.bottom - popup.subMenuHeight;
            }
        }

        locateParams.subMenuBounds.offset(finalX, finalY);
    }
}
