package panel.animation;

import android.view.View;

public final class PanelCancelClickListener implements View.OnClickListener {
    public final com.coui.appcompat.panel.a_2 panel;

    public PanelCancelClickListener(final com.coui.appcompat.panel.a_2 panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(final View v) {
        // Cancels only when E and F are both set and the dialog is still showing.
        if (panel.E && panel.isShowing() && panel.F) {
            panel.cancel();
        }
    }
}
