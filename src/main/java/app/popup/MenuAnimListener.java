/*
 * Ends of the popup menu's spring animations are routed to panel callbacks, and the branch is
 * chosen by the type fixed at construction. Type 0 only moves accessibility focus to the first
 * child of the window controller's container. Any other type reports whether the sub menu closed
 * or opened, or clears the window's animating flag when the spring was cancelled.
 */
package app.popup;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class MenuAnimListener implements DynamicAnimation.OnAnimationEndListener {
    public final PopupMenuAnimController owner;
    public final int type;

    public MenuAnimListener(PopupMenuAnimController owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        // Type 0 ignores canceled and the end value, so focus moves even after a cancelled run.
        switch (type) {
            case 0:
                if (owner.listener != null) {
                    PopupMenuPanel.Listener e = ((PopupMenuPanel.AnimCallback) owner.listener).panel.listener;
                    if (e != null) {
                        View child0 = ((PopupWindowListener) e).controller.container.getChildAt(0);
                        if (child0 != null) {
                            child0.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                        }
                    }
                }
                break;
            default:
                if (!canceled) {
                    // Value 0 is the closed end of the 0 to 10000 progress scale, so it reports an
                    // exit; any other uncancelled end value reports an enter.
                    if (value == 0.0f) {
                        if (owner.listener != null) {
                            ((PopupMenuPanel.AnimCallback) owner.listener).onExitEnd();
                        }
                    } else if (owner.listener != null) {
                        ((PopupMenuPanel.AnimCallback) owner.listener).onEnterEnd();
                    }
                } else if (owner.listener != null) {
                    // The owner's listener must be a PopupMenuPanel.AnimCallback and its panel
                    // listener a PopupWindowListener for these casts to succeed.
                    PopupMenuPanel.Listener e = ((PopupMenuPanel.AnimCallback) owner.listener).panel.listener;
                    if (e!=null) {
                        PopupMenuWindow.setAnimating(((PopupWindowListener) e).controller, false);
                    }
                }
                break;
        }
    }
}
