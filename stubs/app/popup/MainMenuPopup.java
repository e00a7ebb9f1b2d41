// Stand-in for a piece of the UI kit's popup list (closed library, renamed into app.popup by the tree):
// the main menu's frames and sizes that the locate rules and edge barriers read.
package app.popup;

import android.graphics.Rect;

public class MainMenuPopup {
    public static final Rect BARRIER_OUTSETS = new Rect();
    public static boolean DEBUG = false;

    public final Rect displayFrame = new Rect();
    public final Rect safeFrame = new Rect();
    public final Rect availableBounds = new Rect();
    public final Rect subMenuAnchorBounds = new Rect();
    public final MarginSpec marginSpec = new MarginSpec();
    public final LocateParams locateParams = new LocateParams();
    public int topBarrierOffset;
    public int mainMenuWidth;
    public int mainMenuHeight;
    public int mainMenuShrinkWidth;
    public int subMenuWidth;
    public int subMenuHeight;
    public int subMenuTopMargin;
    public int subMenuOverlapX;
    public int subMenuOverlapY;
    public boolean preferAbove;
    public boolean preferRight = true;

    /** The main menu shrinks when the sub menu can't stand beside it. */
    public boolean shouldShrinkMainMenu() {
        return mainMenuWidth + subMenuWidth - subMenuOverlapX > availableBounds.width();
    }

    public static class MarginSpec {
        public int margin;

        public int margin() {
            return margin;
        }
    }

    public abstract static class BarrierBounds implements PopupLayoutInfo {
        @Override
        public boolean getPopupMenuRuleEnabled() {
            return true;
        }
    }
}
