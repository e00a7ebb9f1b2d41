package panel.animation;

import android.view.View;

public final class PanelCancelClickListener implements View.OnClickListener {
    public final com.coui.appcompat.panel.COUIBottomSheetDialog panel;

    public PanelCancelClickListener(final com.coui.appcompat.panel.COUIBottomSheetDialog panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(final View v) {
        // Cancels only when the panel is cancelable, closes on an outside tap and is still showing.
        if (panel.cancelable && panel.isShowing() && panel.closeOnTouchOutside) {
            panel.cancel();
        }
    }
}
