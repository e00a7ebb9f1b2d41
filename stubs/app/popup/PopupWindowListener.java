// Stand-in for a piece of the UI kit's popup list (closed library, renamed into app.popup by the tree):
// the panel listener that belongs to a popup window.
package app.popup;

public class PopupWindowListener implements PopupMenuPanel.Listener {
    public final PopupMenuWindow controller;

    public PopupWindowListener(PopupMenuWindow controller) {
        this.controller = controller;
    }
}
