/*
 * Panel listener holding its dialog and the last state seen, which is -1 until a state is
 * recorded.
 */
package panel.animation;

public final class PanelStateHolder implements PanelListener {

    public final com.coui.appcompat.panel.COUIBottomSheetDialog panel;
    public int lastState;

    public PanelStateHolder(final com.coui.appcompat.panel.COUIBottomSheetDialog panel) {
        this.lastState = -1;
        this.panel = panel;
    }
}
