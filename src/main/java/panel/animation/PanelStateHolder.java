package panel.animation;

public final class PanelStateHolder implements PanelListener {

    public final com.coui.appcompat.panel.a_2 panel;
    public int lastState;

    public PanelStateHolder(final com.coui.appcompat.panel.a_2 panel) {
        // -1 means no state has been recorded yet.
        this.lastState = -1;
        this.panel = panel;
    }
}
