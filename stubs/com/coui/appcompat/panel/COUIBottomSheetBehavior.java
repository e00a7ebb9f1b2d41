// Stand-in for the maker's UI-kit bottom-sheet behavior: material's BottomSheetBehavior with the
// kit's offset bookkeeping (lastAnimatedOffset) and slide callback.
package com.coui.appcompat.panel;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import slide.SlideCallback;

public class COUIBottomSheetBehavior extends BottomSheetBehavior<View> {
    /** last offset applied by an offset animation */
    public int lastAnimatedOffset;
    /** the sheet view while it is being settled */
    public View settlingView;
    public SlideCallback slideCallback;

    /** Sets the state; a hidden state makes the sheet hideable first. */
    public void moveToState(int state) {
        if (state == STATE_HIDDEN) {
            setHideable(true);
        }
        setState(state);
    }

    /** Settles the sheet to a state. */
    public void settleToState(int state, View child) {
        settlingView = child;
        moveToState(state);
    }

    /** The sheet's top moved. */
    public void notifySlide(int top) {
        if (slideCallback != null) {
            slideCallback.onSlide(top);
        }
    }

    /** Redraws the sheet while it moves. */
    public void invalidateSheet(View child) {
        child.postInvalidateOnAnimation();
    }
}
