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

public class a_2 extends BottomSheetDialog {
    private static final long SHOW_DURATION = 300L;
    private static final long HIDE_DURATION = 200L;
    private static final float DIM_AMOUNT = 0.6f;

    /** coordinator, bottom sheet, the caller's content view, the content layout */
    public View s;
    public ViewGroup t;
    public View u;
    public COUIPanelContentLayout v;
    /** the layout that last took the IME margin */
    public ViewGroup w;
    /** navigation-bar spacer */
    public View x;
    /** coordinator top margin; q0: the panel shows a handle (handle margin) */
    public int K;
    public boolean q0 = true;
    public boolean f0;
    public InputMethodManager P;
    /** the sheet moves above the IME */
    public boolean a0 = true;
    public PanelAnimationHelper W;
    public Boolean h0;
    public WindowInsets X;
    /** cancelable, cancel on an outside tap */
    public boolean E = true;
    public boolean F = true;
    /** an animation runs */
    public boolean Y;
    /** resting translation of the sheet */
    public float R;
    /** drag-return spring (M), its last offset (J), the drag offset (I), the dragged sheet (L) */
    public spring.Spring M;
    public int J;
    public int I;
    public View L;

    private ValueAnimator animator;
    private boolean dismissPending;
    private boolean dismissAnimated;

    public a_2(Context context) {
        super(context);
    }

    @Override
    public void setContentView(View view) {
        u = view;
        v = new COUIPanelContentLayout(getContext());
        v.setContent(view);
        x = v.getNavigationBarView();
        super.setContentView(v);
        t = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        s = findViewById(com.google.android.material.R.id.coordinator);
        View container = findViewById(com.google.android.material.R.id.container);
        container.setOnApplyWindowInsetsListener(new PanelInsetsListener(this));
        findViewById(com.google.android.material.R.id.touch_outside).setOnClickListener(new PanelCancelClickListener(this));
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        E = cancelable;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        if (cancel) {
            E = true;
        }
        F = cancel;
    }

    @Override
    public void show() {
        dismissPending = false;
        super.show();
        if (t != null) {
            t.post(() -> startAnimator(t.getHeight(), R, SHOW_DURATION, true));
        }
    }

    /** Closes the panel, sliding it out first when animate is set. */
    public void r(boolean animate) {
        if (!isShowing()) {
            return;
        }
        dismissAnimated = animate;
        if (animate && t != null) {
            dismissPending = true;
            startAnimator(t.getTranslationY(), t.getHeight(), HIDE_DURATION, false);
        } else {
            super.dismiss();
        }
    }

    @Override
    public void dismiss() {
        r(true);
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
    public static void k(a_2 panel, AnimationVelocityCalculator calculator, ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        calculator.update(value, animator.getCurrentPlayTime());
        if (panel.t != null) {
            panel.t.setTranslationY(value);
        }
    }

    /** The sheet is dragged offset px down: the dim behind it fades with the distance. */
    public static void n(a_2 panel, int offset) {
        if (panel.t != null && panel.t.getHeight() > 0 && panel.getWindow() != null) {
            float left = 1f - Math.min(1f, Math.max(0f, offset / (float) panel.t.getHeight()));
            panel.getWindow().setDimAmount(DIM_AMOUNT * left);
        }
    }

    /** The sheet is at rest again: it takes touches. */
    public void C(boolean settled) {
        if (v != null) {
            v.setEnabled(settled);
        }
    }

    public BottomSheetBehavior i() {
        return getBehavior();
    }

    /** Keeps the side insets (landscape navigation bar, cutout) off the sheet. */
    public void w(WindowInsets insets) {
        if (s != null && insets != null) {
            android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            s.setPadding(bars.left, s.getPaddingTop(), bars.right, s.getPaddingBottom());
        }
    }

    /** Lays the sheet out again after an insets pass. */
    public void A() {
        if (t != null) {
            t.requestLayout();
        }
    }

    /** The sheet floats above the bottom edge, so it needs no navigation-bar spacer. */
    public boolean H() {
        return t != null && t.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                && ((ViewGroup.MarginLayoutParams) t.getLayoutParams()).bottomMargin > 0;
    }

    /** The animator is over. */
    public void G() {
        animator = null;
    }

    /** After an animation: a slide-out ends in the dismissal. */
    public void B() {
        if (dismissPending) {
            dismissPending = false;
            super.dismiss();
            if (t != null) {
                t.setTranslationY(R);
            }
        }
    }

    /** A slide-out runs, so the sheet keeps its place at the end. */
    public boolean y() {
        return dismissPending && dismissAnimated;
    }
}
