package app.bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import l0.f_2;

/**
 * Passes the fixed state to behavior.E and always reports the action as handled.
 */
public final class BottomSheetStateClickListener implements f_2 {
    public final BottomSheetBehavior behavior;
    public final int state;

    public BottomSheetStateClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean a(View view) {
        this.behavior.E(this.state);
        return true;
    }
}
