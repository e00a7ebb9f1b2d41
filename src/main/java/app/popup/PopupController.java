/*
 * Creates a PopupMenuWindow for the context and keeps the input method manager.
 * MenuItemClickListener reads window, inputMethodManager and hideOnClick from here.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class PopupController
{
    public final PopupMenuWindow window;
    public final InputMethodManager inputMethodManager;
    /**
     * Starts as true. When it is false, a click that hid no keyboard shows nothing.
     */
    public boolean hideOnClick;
    public ClickPositionTracker menuPresenter;

    public PopupController(Context context, View anchor)
    {
        this.hideOnClick = true;
        this.window = new PopupMenuWindow(context);
        // With a null anchor, the window keeps whatever anchorView its own constructor left.
        if (anchor != null)
        {
            this.window.anchorView = anchor;
        }

        // The result may be null, which MenuItemClickListener checks.
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
