/*
 * Moves a bottom panel clear of the on-screen keyboard by setting or animating its bottom margin
 * each time window insets arrive. adjustForInsets measures how far the keyboard reaches above the
 * navigation bar and limits that so the panel stays inside the coordinator. It then either writes
 * the margin at once or starts a ValueAnimator whose frames PanelPaddingUpdateListener applies.
 * The animator field persists between calls so a new pass cancels the previous run, and animating,
 * which FadeUpdateListener also writes, decides whether the sheet background fades in when the
 * keyboard shows.
 */
package panel.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.coui.appcompat.panel.COUIPanelContentLayout;
import com.coui.appcompat.panel.COUIPanelPercentFrameLayout;

import interpolator.PresetInterpolator;

/**
 * Animation Class for bottom panel handling insets.
 *
 */
public final class BottomPanelInsetsAnimator {
    /**
     * The show pair is used while the keyboard is visible and the hide pair when it is not; the
     * Fast pair is chosen when PanelUtils.useAlternateTiming returns true.
     */
    public static final PresetInterpolator showInterpolator = new PresetInterpolator(1);
    public static final PresetInterpolator hideInterpolator = new PresetInterpolator(2);
    public static final PresetInterpolator showInterpolatorFast = new PresetInterpolator(1);
    public static final PresetInterpolator hideInterpolatorFast = new PresetInterpolator(2);

    /**
     * Kept across calls so a later pass can cancel this run before replacing it.
     */
    public ValueAnimator animator;
    /**
     * FadeUpdateListener sets this on its first frame and a keyboard-hidden pass clears it; while
     * it is true the fade-in is not started again.
     */
    public boolean animating;

    public final void adjustForInsets(ViewGroup view, WindowInsets insets, View decorView, boolean hasSpecialEffect) {
        int offset = 0;
        if (hasSpecialEffect) {
            Insets imeInsets = insets.getInsets(WindowInsets.Type.ime());
            Insets basicInsets = insets.getInsets(WindowInsets.Type.navigationBars());
            // Keyboard height above the navigation bar, never negative; ime bottom 900 and
            // navigation bottom 120 give 780, and a hidden keyboard gives 0.
            offset = Math.max(0, imeInsets.bottom - basicInsets.bottom);
        }

        if (view == null) {
            return;
        }

        View contentLayout = view.findViewById(com.oplus.audiomonitor.R.id.coui_panel_content_layout);
        if (contentLayout != null) {
            // Content padding from an earlier pass is cleared first so it does not add to a new
            // one.
            contentLayout.setPadding(0, 0, 0, 0);
        }
        int coordinatorHeight = decorView.findViewById(com.google.android.material.R.id.coordinator).getMeasuredHeight();
        int panelHeight = view.getMeasuredHeight();
        // Offsets above 90% of the coordinator are ignored and the margin stays as it was; with a
        // coordinator of 2000 anything over 1800 returns here.
        if (offset > coordinatorHeight * 0.9f) {
            return;
        }
        // offset limited so that the panel stays inside the coordinator
        int adjustedOffset = offset;
        // Skipped while either height is still 0 (unmeasured). With coordinator 2000, panel 1500
        // and offset 780, 2280 exceeds 2000, so the offset becomes 500 and the panel top meets the
        // coordinator top.
        if (coordinatorHeight > 0 && panelHeight > 0 && panelHeight + offset > coordinatorHeight) {
            adjustedOffset = offset - (panelHeight + offset - coordinatorHeight);
        }

        // Overflow past the coordinator less the reserved height; it may be negative and is
        // clamped to 0 where used. With the numbers above and a reserved height of 100 it is 180.
        int adjustPaddingInInsetsValid = panelHeight + offset - coordinatorHeight
                - PanelUtils.getReservedHeight(view.getContext(), view.getContext().getResources().getConfiguration());

        View panelContentBackgroundView = decorView.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        boolean isShowEdge = false;
        if (panelContentBackgroundView instanceof COUIPanelPercentFrameLayout) {
            isShowEdge = ((COUIPanelPercentFrameLayout)panelContentBackgroundView).showEdge;
        }

        int bottomPadding = PanelUtils.getBottomMargin(view.getContext(), view.getContext().getResources().getConfiguration(), insets, isShowEdge);

        // Stops the previous run so two animators never write the same margin.
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.cancel();
        }

        // With no keyboard offset the margin is set directly, and only when the layout params
        // carry margins.
        if (0 == offset) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = bottomPadding;
                view.setLayoutParams(layoutParams);
            }
        } else {
            boolean imeVisible = insets.getInsets(WindowInsets.Type.ime()).bottom != 0;
            int lastPadding = MarginHelper.getMargin(3, view);
            // A content layout with no margin yet and no room to move gets only content padding
            // and no animation.
            if (0 == adjustedOffset && 0 == lastPadding && view instanceof COUIPanelContentLayout) {
                View paddingView = view.findViewById(com.oplus.audiomonitor.R.id.coui_panel_content_layout);
                if (paddingView != null) {
                    paddingView.setPadding(0, 0, 0, Math.max(adjustPaddingInInsetsValid, 0));
                }
                return;
            }

            // Start is the current margin; the target adds the clamped overflow, the limited
            // offset and the resting margin, e.g. 180 + 500 + 0 = 680.
            int toHeight = Math.max(0, Math.max(adjustPaddingInInsetsValid, 0) + adjustedOffset + bottomPadding);
            int fromHeight = Math.max(0, lastPadding);
            Point realSizePoint = new Point();
            Context decorViewContext = view.getContext();
            if (decorViewContext != null) {
                WindowManager wm = (WindowManager)decorViewContext.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display display = wm.getDefaultDisplay();
                    if (display != null) {
                        display.getRealSize(realSizePoint);
                    }
                }
            }
            // Stays 0 if the context, window manager or display cannot be obtained.
            int maxScreenHeight = realSizePoint.y;
            this.animator = ValueAnimator.ofInt(fromHeight, toHeight);
            float duration;
            // Duration is a base plus the offset's share of the screen height; offset 500 on a
            // 2400 px screen, default timing and keyboard shown gives 500 × 132 / 2400 + 300 =
            // 327.5, cast to 327 ms.
            if (PanelUtils.useAlternateTiming(view.getContext())) {
                if (imeVisible) {
                    duration = Math.abs(adjustedOffset * 150.0f / maxScreenHeight) + 300;
                    this.animator.setInterpolator(showInterpolatorFast);
                } else {
                    duration = Math.abs(adjustedOffset * 117.0f / maxScreenHeight) + 200;
                    this.animator.setInterpolator(hideInterpolatorFast);
                }
            } else {
                if (imeVisible) {
                    duration = Math.abs(adjustedOffset * 132.0f / maxScreenHeight) + 300;
                    this.animator.setInterpolator(showInterpolator);
                } else {
                    duration = Math.abs(adjustedOffset * 133.0f / maxScreenHeight) + 200;
                    this.animator.setInterpolator(hideInterpolator);
                }
            }
            this.animator.setDuration((long)duration);

            View panelContentBackground = decorView.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            // Built on every pass but started only under the condition at the end.
            ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
            fadeInAnimator.addUpdateListener(new FadeUpdateListener(this, panelContentBackground));
            fadeInAnimator.setDuration(250L);
            fadeInAnimator.setInterpolator(this.animator.getInterpolator());

            // The listener gets the overflow and the limited offset so it can split each value
            // between margin and padding.
            this.animator.addUpdateListener(new PanelPaddingUpdateListener(view, adjustPaddingInInsetsValid, adjustedOffset));
            this.animator.start();

            // A hide resets the flag so the next show may fade the background again.
            if (!imeVisible) {
                this.animating = false;
            }
            // Fades in only as the keyboard shows, when no fade has run since the last hide and
            // the sheet background is fully transparent.
            if (imeVisible && !this.animating && decorView.findViewById(com.google.android.material.R.id.design_bottom_sheet).getAlpha() == 0) {
                fadeInAnimator.start();
            }
        }
    }
}
