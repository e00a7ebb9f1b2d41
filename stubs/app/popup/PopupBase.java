// Stand-in for a piece of the UI kit's popup list (closed library, renamed into app.popup by the tree):
// the marker type of its layout rules and barriers.
package app.popup;

public interface PopupBase {
}
