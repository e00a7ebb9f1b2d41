/*
 * When run, shows the owner's popup window at anchor with the stored offsets, but only if the
 * owner's presenter still has hideOnClick set at that moment.
 */
package app.popup;

import android.view.View;

/**
 * Shows the menu once the soft keyboard has had time to close.
 */
public final class DelayedShowTask implements Runnable
{
    /**
     * The show is delayed so the soft keyboard has time to close first.
     */
    public final MenuItemClickListener owner;
    public final View anchor;
    public final int offsetX;
    public final int offsetY;

    public DelayedShowTask(MenuItemClickListener owner, View anchor, int offsetX, int offsetY)
    {
        this.owner = owner;
        this.anchor = anchor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void run()
    {
        // The presenter is read when the task runs, not when it is built, so it reflects the
        // owner's current state.
        final PopupController controller = owner.presenter;
        // hideOnClick is checked again when the task runs, so clearing it during the delay stops
        // the pending show.
        if (controller.hideOnClick)
        {
            controller.window.show(anchor, offsetX, offsetY);
        }
    }
}
