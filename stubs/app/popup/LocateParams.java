// Stand-in for a piece of the UI kit's popup list (closed library, renamed into app.popup by the tree):
// the bounds the locate rules compute and the menu animation reads.
package app.popup;

import android.graphics.Rect;

public class LocateParams {
    public final Rect anchorBounds = new Rect();
    public final Rect anchorOutsets = new Rect();
    public final Rect mainMenuBounds = new Rect();
    public final Rect mainMenuDisplayBounds = new Rect();
    public final Rect subMenuBounds = new Rect();
    public final Rect anchorRect = new Rect();
    public final Rect mainMenuRect = new Rect();
    public final Rect scaledMenuRect = new Rect();
    public final Rect subMenuRect = new Rect();
    public final Rect selectedItemRect = new Rect();
    public boolean noPadding;
}
