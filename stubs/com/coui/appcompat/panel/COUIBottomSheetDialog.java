// Stand-in for the maker's UI-kit bottom-sheet panel dialog: a material BottomSheetDialog whose
// content sits in a COUIPanelContentLayout (drag handle, content, navigation-bar spacer). It wires
// the panel listeners of panel.animation: the insets listener on the container, the outside-tap
// listener, and the slide-in / slide-out animators.
package com.coui.appcompat.panel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.oplus.dynamicframerate.AnimationVelocityCalculator;

import panel.animation.PanelAnimationHelper;
import panel.animation.PanelAnimatorListener;
import panel.animation.PanelAnimatorUpdateRelay;
import panel.animation.PanelCancelClickListener;
import panel.animation.PanelHideAnimatorListener;
import panel.animation.PanelInsetsListener;
import panel.animation.PanelShowAnimatorListener;

public class COUIBottomSheetDialog extends BottomSheetDialog {
    private static final long SHOW_DURATION = 300L;
    private static final long HIDE_DURATION = 200L;
    private static final float DIM_AMOUNT = 0.6f;

    /** coordinator, bottom sheet, the caller's content view, the content layout */
    public View coordinator;
    public ViewGroup bottomSheet;
    public View contentView;
    public COUIPanelContentLayout contentLayout;
    /** the layout that last took the IME margin */
    public ViewGroup imeAdjustedLayout;
    /** navigation-bar spacer */
    public View navigationBarView;
    /** coordinator top margin; the panel shows a handle (handle margin) */
    public int coordinatorTopMargin;
    public boolean hasHandle = true;
    public boolean ignoreSideInsets;
    public InputMethodManager inputMethodManager;
    /** the sheet moves above the IME */
    public boolean imeAdjustEnabled = true;
    public PanelAnimationHelper animationHelper;
    public Boolean hideSpecialEffect;
    public WindowInsets windowInsets;
    /** cancelable, cancel on an outside tap */
    public boolean cancelable = true;
    public boolean closeOnTouchOutside = true;
    /** an animation runs */
    public boolean animating;
    /** resting translation of the sheet */
    public float restTranslationY;
    /** drag-return spring, its last offset, the drag offset, the dragged sheet */
    public spring.Spring dragSpring;
    public int lastSpringOffset;
    public int dragOffset;
    public View draggedSheet;

    private ValueAnimator animator;
    private boolean dismissPending;
    private boolean dismissAnimated;

    public COUIBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        contentLayout = new COUIPanelContentLayout(getContext());
        contentLayout.setContent(view);
        navigationBarView = contentLayout.getNavigationBarView();
        super.setContentView(contentLayout);
        bottomSheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        coordinator = findViewById(com.google.android.material.R.id.coordinator);
        View container = findViewById(com.google.android.material.R.id.container);
        container.setOnApplyWindowInsetsListener(new PanelInsetsListener(this));
        findViewById(com.google.android.material.R.id.touch_outside).setOnClickListener(new PanelCancelClickListener(this));
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        if (cancel) {
            cancelable = true;
        }
        closeOnTouchOutside = cancel;
    }

    @Override
    public void show() {
        dismissPending = false;
        super.show();
        if (bottomSheet != null) {
            bottomSheet.post(() -> startAnimator(bottomSheet.getHeight(), restTranslationY, SHOW_DURATION, true));
        }
    }

    /** Closes the panel, sliding it out first when animate is set. */
    public void dismiss(boolean animate) {
        if (!isShowing()) {
            return;
        }
        dismissAnimated = animate;
        if (animate && bottomSheet != null) {
            dismissPending = true;
            startAnimator(bottomSheet.getTranslationY(), bottomSheet.getHeight(), HIDE_DURATION, false);
        } else {
            super.dismiss();
        }
    }

    @Override
    public void dismiss() {
        dismiss(true);
    }

    private void startAnimator(float from, float to, long duration, boolean showing) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        ValueAnimator a = ValueAnimator.ofFloat(from, to);
        a.setDuration(duration);
        a.addUpdateListener(new PanelAnimatorUpdateRelay(this, new AnimationVelocityCalculator(), a));
        a.addListener(showing ? new PanelShowAnimatorListener(this) : new PanelHideAnimatorListener(this));
        a.addListener(new PanelAnimatorListener(this));
        animator = a;
        a.start();
    }

    /** Frame of the show/hide animator: moves the sheet. */
    public static void updateSheetTranslation(COUIBottomSheetDialog panel, AnimationVelocityCalculator calculator, ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        calculator.update(value, animator.getCurrentPlayTime());
        if (panel.bottomSheet != null) {
            panel.bottomSheet.setTranslationY(value);
        }
    }

    /** The sheet is dragged offset px down: the dim behind it fades with the distance. */
    public static void updateDragDim(COUIBottomSheetDialog panel, int offset) {
        if (panel.bottomSheet != null && panel.bottomSheet.getHeight() > 0 && panel.getWindow() != null) {
            float left = 1f - Math.min(1f, Math.max(0f, offset / (float) panel.bottomSheet.getHeight()));
            panel.getWindow().setDimAmount(DIM_AMOUNT * left);
        }
    }

    /** The sheet is at rest again: it takes touches. */
    public void setContentEnabled(boolean settled) {
        if (contentLayout != null) {
            contentLayout.setEnabled(settled);
        }
    }

    public BottomSheetBehavior getSheetBehavior() {
        return getBehavior();
    }

    /** Keeps the side insets (landscape navigation bar, cutout) off the sheet. */
    public void applySideInsets(WindowInsets insets) {
        if (coordinator != null && insets != null) {
            android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            coordinator.setPadding(bars.left, coordinator.getPaddingTop(), bars.right, coordinator.getPaddingBottom());
        }
    }

    /** Lays the sheet out again after an insets pass. */
    public void requestSheetLayout() {
        if (bottomSheet != null) {
            bottomSheet.requestLayout();
        }
    }

    /** The sheet floats above the bottom edge, so it needs no navigation-bar spacer. */
    public boolean isSheetFloating() {
        return bottomSheet != null && bottomSheet.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                && ((ViewGroup.MarginLayoutParams) bottomSheet.getLayoutParams()).bottomMargin > 0;
    }

    /** The animator is over. */
    public void clearAnimator() {
        animator = null;
    }

    /** After an animation: a slide-out ends in the dismissal. */
    public void finishPendingDismiss() {
        if (dismissPending) {
            dismissPending = false;
            super.dismiss();
            if (bottomSheet != null) {
                bottomSheet.setTranslationY(restTranslationY);
            }
        }
    }

    /** A slide-out runs, so the sheet keeps its place at the end. */
    public boolean isSlidingOut() {
        return dismissPending && dismissAnimated;
    }
}
