// Stand-in for the maker's UI-kit guide-sheet behavior: material's BottomSheetBehavior with the
// kit's slide callback.
package com.coui.appcompat.panel;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import slide.SlideCallback;

public class COUIGuideBehavior extends BottomSheetBehavior<View> {
    public SlideCallback slideCallback;

    /** Settles the sheet to a state. */
    public void settleToState(int state, View child) {
        setState(state);
    }
}
