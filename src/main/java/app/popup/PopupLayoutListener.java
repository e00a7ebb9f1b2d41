/*
 * Callback that is handed new LocateParams through onPositionChanged.
 */
package app.popup;

public interface PopupLayoutListener extends PopupBase {
    void onPositionChanged(LocateParams locateParams);
}
