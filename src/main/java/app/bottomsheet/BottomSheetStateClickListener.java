/*
 * An accessibility command tied at construction to one bottom sheet behavior and one target state,
 * so each invocation applies the same state whatever view or arguments it gets.
 */
package app.bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * Passes the fixed state to behavior.setState and always reports the action as handled.
 */
public final class BottomSheetStateClickListener implements AccessibilityViewCommand {
    public final BottomSheetBehavior behavior;
    /**
     * Holds a BottomSheetBehavior state constant, which is handed to setState without any check.
     */
    public final int state;

    public BottomSheetStateClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean perform(View view, CommandArguments arguments) {
        this.behavior.setState(this.state);
        return true;
    }
}
