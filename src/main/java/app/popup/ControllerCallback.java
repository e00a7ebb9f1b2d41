/*
 * Panel listener that only keeps the PopupMenuWindow it was built for.
 */
package app.popup;

public final class ControllerCallback implements FloatingPanel.PanelListener
{
    public final PopupMenuWindow controller;

    public ControllerCallback(PopupMenuWindow controller)
    {
        this.controller = controller;
    }
}
