/*
 * Read-only layout inputs for a popup: display frame, outsets, barrier direction and type.
 */
package app.popup;

import android.graphics.Rect;

public interface PopupLayoutInfo extends PopupBase {
    int getBarrierDirection();

    Rect getDisplayFrame();

    Rect getOutsets();

    boolean getPopupMenuRuleEnabled();

    int getType();
}
