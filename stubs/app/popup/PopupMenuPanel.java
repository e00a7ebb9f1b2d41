// Stand-in for a piece of the UI kit's popup list (closed library, renamed into app.popup by the tree):
// the menu panel whose animation callback the menu animation drives.
package app.popup;

public class PopupMenuPanel {
    public Listener listener;

    public interface Listener {
    }

    public static class AnimCallback implements PopupLayoutBase.Listener {
        public final PopupMenuPanel panel;
        public boolean entering;
        public boolean exiting;

        public AnimCallback(PopupMenuPanel panel) {
            this.panel = panel;
        }

        public void onEnterStart() {
            entering = true;
        }

        public void onEnterEnd() {
            entering = false;
        }

        public void onExitStart() {
            exiting = true;
        }

        public void onExitEnd() {
            exiting = false;
        }
    }
}
