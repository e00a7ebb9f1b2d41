package app.bottomsheet;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.ViewUtils;

import view.tags.r0_2;

/**
 * Turns window insets into padding and margins on the sheet. Each edge changes only when its
 * behavior flag field is true.
 */
public final class BottomSheetInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
    public final BottomSheetBehavior behavior;
    public final boolean syncState;

    public BottomSheetInsetsListener(BottomSheetBehavior behavior, boolean syncState) {
        this.behavior = behavior;
        this.syncState = syncState;
    }

    @Override
    public final r0_2 onApplyWindowInsets(View view, r0_2 insets, ViewUtils.RelativePadding relativePadding) {
        d0.b_2 systemBarInsets = insets.a(7);
        d0.b_2 imeInsets = insets.a(32);
        BottomSheetBehavior bottomSheetBehavior = this.behavior;
        bottomSheetBehavior.w = systemBarInsets.b;
        boolean isLayoutRtl = ViewUtils.isLayoutRtl(view);
        // Edges whose flag is false keep the view's current padding.
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (bottomSheetBehavior.o) {
            bottomSheetBehavior.v = insets.b();
            // Built from the base relative padding, not the current padding, so repeated inset
            // passes don't stack.
            paddingBottom = relativePadding.bottom + bottomSheetBehavior.v;
        }
        if (bottomSheetBehavior.p) {
            // Start and end map to left and right according to layout direction.
            paddingLeft = (isLayoutRtl ? relativePadding.end : relativePadding.start) + systemBarInsets.a;
        }
        if (bottomSheetBehavior.q) {
            paddingRight = (isLayoutRtl ? relativePadding.start : relativePadding.end) + systemBarInsets.c;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // setLayoutParams requests a layout, so it is called only when a margin really changed.
        boolean layoutChanged = false;
        if (bottomSheetBehavior.s && layoutParams.leftMargin != systemBarInsets.a) {
            layoutParams.leftMargin = systemBarInsets.a;
            layoutChanged = true;
        }
        if (bottomSheetBehavior.t && layoutParams.rightMargin != systemBarInsets.c) {
            layoutParams.rightMargin = systemBarInsets.c;
            layoutChanged = true;
        }
        if (bottomSheetBehavior.u && layoutParams.topMargin != systemBarInsets.b) {
            layoutParams.topMargin = systemBarInsets.b;
            layoutChanged = true;
        }
        if (layoutChanged) {
            view.setLayoutParams(layoutParams);
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        if (this.syncState) {
            bottomSheetBehavior.m = imeInsets.d;
        }
        if (bottomSheetBehavior.o || this.syncState) {
            bottomSheetBehavior.L();
        }
        return insets;
    }
}
