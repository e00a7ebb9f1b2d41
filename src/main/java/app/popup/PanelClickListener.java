/*
 * Click listener for a FloatingPanel callback. Index 0 closes the owner, and every other index
 * runs the owner's action handler.
 */
package app.popup;

import android.view.View;

public final class PanelClickListener implements View.OnClickListener
{
    public final int index;
    public final FloatingPanel.PanelCallback owner;

    public PanelClickListener(FloatingPanel.PanelCallback owner, int index)
    {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        switch (index)
        {
            case 0:
                owner.owner.close(true);
                // Removing the listener after closing means later clicks on the close view no
                // longer call close again.
                owner.owner.closeView.setOnClickListener(null);
                break;
            default:
                owner.owner.actionHandler.handleAction();
                break;
        }
    }
}
