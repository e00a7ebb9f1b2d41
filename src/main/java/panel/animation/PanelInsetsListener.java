package panel.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public final class PanelInsetsListener implements View.OnApplyWindowInsetsListener {
    public final com.coui.appcompat.panel.a_2 panel;

    public PanelInsetsListener(final com.coui.appcompat.panel.a_2 panel) {
        this.panel = panel;
    }

    @Override
    public WindowInsets onApplyWindowInsets(final View v, final WindowInsets insets) {
        // Without a view or its layout params nothing can be adjusted, so the insets are returned
        // unchanged.
        if (v == null || v.getLayoutParams() == null) {
            return insets;
        }
        if (panel.s != null) {
            FrameLayout.LayoutParams coordinatorParams = (FrameLayout.LayoutParams) this.panel.s.getLayoutParams();
            // The top margin is recomputed from resources on every insets pass; the handle variant
            // is used when q0 is set.
            panel.K = (int) (panel.getContext().getResources().getDimension(com.oplus.audiomonitor.R.dimen.coui_bottom_sheet_margin_top_default));
            if (panel.q0) {
                panel.K = (int) (panel.getContext().getResources().getDimension(com.oplus.audiomonitor.R.dimen.coui_handle_bottom_sheet_margin_top_default));
            }
            coordinatorParams.topMargin = panel.K;
            panel.s.setLayoutParams(coordinatorParams);
            if (panel.v != null) {
                panel.v.b(panel.f0, insets);
            }
        }
        panel.w(insets);
        if (panel.P == null) {
            panel.P = (InputMethodManager) panel.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // A resource flag chooses whether the IME adjustment goes to the content layout or to the
        // sheet container.
        boolean adjustInConstraint = panel.getContext().getResources().getBoolean(com.oplus.audiomonitor.R.bool.is_coui_bottom_sheet_ime_adjust_in_constraint_layout);
        ViewGroup designBottomSheetView = panel.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        ViewGroup panelContentLayoutView = panel.findViewById(com.oplus.audiomonitor.R.id.coui_panel_content_layout);
        ViewGroup adjustView = adjustInConstraint ? panelContentLayoutView : designBottomSheetView;
        ViewGroup lastLayout = panel.w;
        ViewGroup currentLayout = adjustInConstraint ? panel.v : panel.t;
        // When the target layout changes, the previous layout's margin is reset to 0 so it does
        // not keep an old offset.
        if (lastLayout != currentLayout) {
            MarginHelper.setMargin(lastLayout, 3, 0);
        }
        panel.w = adjustInConstraint ? panel.v : panel.t;
        // When w is present, it replaces the looked-up view as the adjustment target.
        if (panel.w != null) {
            adjustView = panel.w;
        }

        // The helper is created lazily and then reused, so its animator can be cancelled on the
        // next pass.
        if (panel.a0) {
            if (panel.W == null) {
                panel.W = new PanelAnimationHelper();
            }
            View lastParent = panel.s;
            boolean isHideSpecialEffect = panel.h0 == null ? false : panel.h0;
            panel.W.insetsAnimator.adjustForInsets(adjustView, insets, lastParent, isHideSpecialEffect);
        }
        panel.A();
        // x's height follows the navigation bar inset and never drops below 0.
        if (!panel.H() && insets != null && panel.x != null) {
            int inset = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            panel.x.getLayoutParams().height = Math.max(0, inset);
        }
        // The insets are stored before they are dispatched to v and returned.
        panel.X = insets;
        v.onApplyWindowInsets(panel.X);
        return panel.X;
    }
}
