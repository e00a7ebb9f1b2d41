/*
 * Gets a click position and shows the controller's PopupMenuWindow there.
 */
package app.popup;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.oplus.audiomonitor.R;

/**
 * Hides the soft keyboard before showing the menu; if it was open, the menu is shown after a delay.
 */
public final class MenuItemClickListener implements ClickPositionTracker.PositionCallback
{
    public final PopupController presenter;

    public MenuItemClickListener(PopupController controller)
    {
        this.presenter = controller;
    }

    @Override
    public void onItemClick(View view, int offsetX, int offsetY)
    {
        PopupController controller = this.presenter;

        InputMethodManager manager = controller.inputMethodManager;
        // hideSoftInputFromWindow returns true only when it actually hid a keyboard. In that case
        // the show is posted through DelayedShowTask after the integer delay from resources
        // instead of running now.
        if (manager != null && manager.hideSoftInputFromWindow(view.getWindowToken(), 0))
        {
            int time = view.getContext().getResources().getInteger(R.integer.support_menu_click_select_time);
            view.postDelayed(new DelayedShowTask(this, view, offsetX, offsetY), time);
        } else if (controller.hideOnClick)
        {
            controller.window.show(view, offsetX, offsetY);
        }
    }
}
