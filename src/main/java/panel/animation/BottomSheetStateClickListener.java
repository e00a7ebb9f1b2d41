package panel.animation;

import android.view.View;

import com.coui.appcompat.panel.COUIBottomSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * Accessibility command bound to one state; performing it passes that state to setState and always
 * reports the action handled.
 */
public final class BottomSheetStateClickListener implements AccessibilityViewCommand {
    public final COUIBottomSheetBehavior behavior;
    public final int state;

    public BottomSheetStateClickListener(final COUIBottomSheetBehavior behavior, final int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public boolean perform(final View child, final CommandArguments arguments) {
        behavior.setState(this.state);
        return true;
    }
}
