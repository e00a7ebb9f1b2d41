// Stand-in for the maker's UI-kit guide-sheet behavior: material's BottomSheetBehavior with the
// kit's slide callback (n0).
package com.coui.appcompat.panel;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import slide.SlideCallback;

public class COUIGuideBehavior extends BottomSheetBehavior<View> {
    public SlideCallback n0;

    /** Settles the sheet to a state. */
    public void N(int state, View child) {
        setState(state);
    }

    public void E(int state) {
        setState(state);
    }
}
