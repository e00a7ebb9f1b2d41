// Stand-in for the maker's UI-kit bottom-sheet behavior: material's BottomSheetBehavior with the
// kit's offset bookkeeping (Z0) and slide callback (o0).
package com.coui.appcompat.panel;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import slide.SlideCallback;

public class COUIBottomSheetBehavior extends BottomSheetBehavior<View> {
    /** last offset applied by an offset animation */
    public int Z0;
    /** the sheet view while it is being settled */
    public View W0;
    public SlideCallback o0;

    /** Sets the state; a hidden state makes the sheet hideable first. */
    public void F(int state) {
        if (state == STATE_HIDDEN) {
            setHideable(true);
        }
        setState(state);
    }

    public void U(int state) {
        setState(state);
    }

    /** Settles the sheet to a state. */
    public void V(int state, View child) {
        W0 = child;
        F(state);
    }

    /** The sheet's top moved. */
    public void l(int top) {
        if (o0 != null) {
            o0.onSlide(top);
        }
    }

    /** Redraws the sheet while it moves. */
    public void O(View child) {
        child.postInvalidateOnAnimation();
    }
}
