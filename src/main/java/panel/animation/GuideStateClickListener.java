package panel.animation;

import android.view.View;

import com.coui.appcompat.panel.COUIGuideBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * Accessibility command that forwards its fixed state to setState and always reports the action
 * handled.
 */
public final class GuideStateClickListener implements AccessibilityViewCommand {
    public final COUIGuideBehavior behavior;
    public final int state;

    public GuideStateClickListener(final COUIGuideBehavior behavior, final int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public boolean perform(final View child, final CommandArguments arguments) {
        behavior.setState(state);
        return true;
    }
}
