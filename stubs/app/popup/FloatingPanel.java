// Stand-in for a piece of the UI kit's popup list (closed library, renamed into app.popup by the tree):
// the floating panel with its close view and action handler.
package app.popup;

import android.view.View;

public class FloatingPanel {
    public View closeView;
    public ActionHandler actionHandler;
    public boolean open = true;

    public void close(boolean animate) {
        open = false;
    }

    public interface ActionHandler {
        void handleAction();
    }

    public interface PanelListener {
    }

    public static class PanelCallback {
        public final FloatingPanel owner;

        public PanelCallback(FloatingPanel owner) {
            this.owner = owner;
        }
    }
}
