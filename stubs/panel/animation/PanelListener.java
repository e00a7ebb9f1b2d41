// Stand-in for the maker's UI-kit panel listener type (no members are called).
package panel.animation;

public interface PanelListener {
}
