/*
 * End handling for the spring animations of a PopupLayoutBase owner whose listener is a
 * PopupMenuPanel.AnimCallback, with the branch picked by the type given at construction. It
 * mirrors the menu controller's listener: type 0 moves accessibility focus, and other types report
 * enter or exit ends or clear the animating flag.
 */
package app.popup;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class PopupAnimListener implements DynamicAnimation.OnAnimationEndListener {
    public final PopupLayoutBase owner;
    public final int type;

    public PopupAnimListener(PopupLayoutBase owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        switch (type) {
            // After an end, whether cancelled or not, the first child of the controller's
            // container gets accessibility focus if both the panel and window listeners exist.
            case 0:
                if (owner.listener != null) {
                    PopupMenuPanel.Listener e = ((PopupMenuPanel.AnimCallback) owner.listener).panel.listener;
                    if (e!=null) {
                        View child0 = ((PopupWindowListener) e).controller.container.getChildAt(0);
                        if (child0 != null) {
                            child0.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                        }
                    }
                }
                break;
            default:
                // A finished run that ends at 0 calls onExitEnd and any other value calls
                // onEnterEnd; a cancelled run only clears the window's animating flag.
                if (!canceled) {
                    if (value == 0.0f) {
                        if (owner.listener != null) {
                            ((PopupMenuPanel.AnimCallback) owner.listener).onExitEnd();
                        }
                    } else if (owner.listener != null) {
                        ((PopupMenuPanel.AnimCallback) owner.listener).onEnterEnd();
                    }
                } else if (owner.listener != null) {
                    // The panel listener must be a PopupWindowListener for this cast to succeed.
                    PopupMenuPanel.Listener e = ((PopupMenuPanel.AnimCallback) owner.listener).panel.listener;
                    if (e!=null) {
                        PopupMenuWindow.setAnimating(((PopupWindowListener) e).controller, false);
                    }
                }
                break;
        }
    }
}
