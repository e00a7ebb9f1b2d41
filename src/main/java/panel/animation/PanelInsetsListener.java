/*
 * Handles each window-insets pass for the bottom sheet dialog. It resets the coordinator's top
 * margin from resources and forwards side insets. It then picks which layout absorbs the keyboard
 * and, when IME adjustment is enabled, has BottomPanelInsetsAnimator move it, and it sizes the
 * navigation-bar spacer. Finally it stores the insets on the panel and applies them to the view.
 * The panel keeps the state shared between passes: imeAdjustedLayout records the last adjusted
 * layout, and animationHelper is created on first use.
 */
package panel.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public final class PanelInsetsListener implements View.OnApplyWindowInsetsListener {
    public final com.coui.appcompat.panel.COUIBottomSheetDialog panel;

    public PanelInsetsListener(final com.coui.appcompat.panel.COUIBottomSheetDialog panel) {
        this.panel = panel;
    }

    @Override
    public WindowInsets onApplyWindowInsets(final View v, final WindowInsets insets) {
        // Views without layout params are left alone and the insets are returned unchanged.
        if (v == null || v.getLayoutParams() == null) {
            return insets;
        }
        if (panel.coordinator != null) {
            // The coordinator's params must be FrameLayout.LayoutParams for this cast.
            FrameLayout.LayoutParams coordinatorParams = (FrameLayout.LayoutParams) this.panel.coordinator.getLayoutParams();
            // The top margin is recomputed from resources on every insets pass; the handle variant
            // is used when the panel has a handle.
            panel.coordinatorTopMargin = (int) (panel.getContext().getResources().getDimension(com.oplus.audiomonitor.R.dimen.coui_bottom_sheet_margin_top_default));
            if (panel.hasHandle) {
                panel.coordinatorTopMargin = (int) (panel.getContext().getResources().getDimension(com.oplus.audiomonitor.R.dimen.coui_handle_bottom_sheet_margin_top_default));
            }
            coordinatorParams.topMargin = panel.coordinatorTopMargin;
            panel.coordinator.setLayoutParams(coordinatorParams);
            if (panel.contentLayout != null) {
                panel.contentLayout.applySideInsets(panel.ignoreSideInsets, insets);
            }
        }
        panel.applySideInsets(insets);
        if (panel.inputMethodManager == null) {
            panel.inputMethodManager = (InputMethodManager) panel.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        boolean adjustInConstraint = panel.getContext().getResources().getBoolean(com.oplus.audiomonitor.R.bool.is_coui_bottom_sheet_ime_adjust_in_constraint_layout);
        ViewGroup designBottomSheetView = panel.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        ViewGroup panelContentLayoutView = panel.findViewById(com.oplus.audiomonitor.R.id.coui_panel_content_layout);
        // A resource flag chooses whether the keyboard adjustment targets the content layout or
        // the design bottom sheet.
        ViewGroup adjustView = adjustInConstraint ? panelContentLayoutView : designBottomSheetView;
        ViewGroup lastLayout = panel.imeAdjustedLayout;
        ViewGroup currentLayout = adjustInConstraint ? panel.contentLayout : panel.bottomSheet;
        // When the target differs from the last pass, margin index 3 of the old layout is reset to
        // 0 so it keeps no stale keyboard gap.
        if (lastLayout != currentLayout) {
            MarginHelper.setMargin(lastLayout, 3, 0);
        }
        panel.imeAdjustedLayout = adjustInConstraint ? panel.contentLayout : panel.bottomSheet;
        // When that layout is present, it replaces the looked-up view as the adjustment target.
        if (panel.imeAdjustedLayout != null) {
            adjustView = panel.imeAdjustedLayout;
        }

        if (panel.imeAdjustEnabled) {
            if (panel.animationHelper == null) {
                panel.animationHelper = new PanelAnimationHelper();
            }
            View lastParent = panel.coordinator;
            // A null hideSpecialEffect counts as false, which makes adjustForInsets use an offset
            // of 0.
            boolean isHideSpecialEffect = panel.hideSpecialEffect == null ? false : panel.hideSpecialEffect;
            panel.animationHelper.insetsAnimator.adjustForInsets(adjustView, insets, lastParent, isHideSpecialEffect);
        }
        panel.requestSheetLayout();
        // The navigation-bar spacer's height follows the navigation bar inset and never drops below 0.
        if (!panel.isSheetFloating() && insets != null && panel.navigationBarView != null) {
            int inset = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            panel.navigationBarView.getLayoutParams().height = Math.max(0, inset);
        }
        // Stored before dispatch so the panel's copy matches what the view receives and what is
        // returned.
        panel.windowInsets = insets;
        v.onApplyWindowInsets(panel.windowInsets);
        return panel.windowInsets;
    }
}
