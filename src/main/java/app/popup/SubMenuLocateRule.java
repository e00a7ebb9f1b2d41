/*
 * Fills mainMenuDisplayBounds from mainMenuBounds. Without a shrink it is an exact copy. With a
 * shrink, the width loses mainMenuShrinkWidth and the height loses the same fraction, then the
 * rect is shifted sideways toward the anchor and upward if the sub menu would not fit.
 */
package app.popup;

import android.graphics.Rect;

/**
 * Shrinks the main menu bounds while a sub menu is shown, otherwise keeps them unchanged.
 */
public final class SubMenuLocateRule implements PopupLayoutListener
{
    public final MainMenuPopup popup;

    public SubMenuLocateRule(MainMenuPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public void onPositionChanged(LocateParams locateParams)
    {
        if (popup.shouldShrinkMainMenu())
        {
            // The height loses the same fraction as the width. Example: width 400, shrink 40,
            // ratio 0.1 and height 600 give display bounds of 360 by 540.
            final float ratio = ((float) popup.mainMenuShrinkWidth) / locateParams.mainMenuBounds.width();
            locateParams.mainMenuDisplayBounds.set(
                locateParams.mainMenuBounds.left,
                locateParams.mainMenuBounds.top,
                locateParams.mainMenuBounds.right - popup.mainMenuShrinkWidth,
                locateParams.mainMenuBounds.bottom - (int) (ratio * locateParams.mainMenuBounds.height())
            );
            int xDiff = 0;
            // If the anchor is more than 1px left of center, the left edge is kept. If it is more
            // than 1px right of center, the rect shifts by the full shrink so the right edge is
            // kept. Within 1px, it shifts by half the shrink and stays centered.
            if (locateParams.anchorBounds.centerX() < locateParams.mainMenuBounds.centerX() - 1)
            {
                xDiff = 0;
            } else if (locateParams.anchorBounds.centerX() > locateParams.mainMenuBounds.centerX() + 1)
            {
                xDiff = popup.mainMenuShrinkWidth;
            } else
            {
                xDiff = popup.mainMenuShrinkWidth / 2;
            }

            int yDiff = 0;
            // When a sub menu placed subMenuTopMargin below the main menu's top would reach the
            // available bottom, yDiff is negative. It moves the display bounds up just far enough
            // for the sub menu to end at that bottom.
            if (locateParams.mainMenuBounds.top + popup.subMenuTopMargin + popup.subMenuHeight
                >= popup.availableBounds.bottom)
            {
                yDiff = popup.availableBounds.bottom - popup.subMenuHeight - popup.subMenuTopMargin
                    - locateParams.mainMenuBounds.top;
            }
            locateParams.mainMenuDisplayBounds.offset(xDiff, yDiff);
        } else
        {
            locateParams.mainMenuDisplayBounds.set(
                locateParams.mainMenuBounds.left,
                locateParams.mainMenuBounds.top,
                locateParams.mainMenuBounds.right,
                locateParams.mainMenuBounds.bottom
            );
        }
    }
}
