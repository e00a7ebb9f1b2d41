// Stand-in for a piece of the UI kit's popup list (closed library, renamed into app.popup by the tree):
// the popup window that shows the menu container at a position.
package app.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class PopupMenuWindow extends PopupWindow {
    public View anchorView;
    public final ViewGroup container;
    public boolean animating;

    public PopupMenuWindow(Context context) {
        super(context);
        container = new FrameLayout(context);
        setContentView(container);
    }

    public void show(View anchor, int x, int y) {
        anchorView = anchor;
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public static void setAnimating(PopupMenuWindow window, boolean animating) {
        window.animating = animating;
    }
}
