/*
 * Applies each frame of the keyboard animation, splitting the animated value between the panel's
 * bottom margin and its content layout's bottom padding.
 */
package panel.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.coui.appcompat.panel.COUIPanelContentLayout;
import com.coui.appcompat.panel.IgnoreWindowInsetsFrameLayout;

public final class PanelPaddingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final int adjustPaddingInInsetsValid;
    public final int imeOffset;

    public PanelPaddingUpdateListener(final View view, final int adjustPaddingInInsetsValid, final int imeOffset) {
        this.view = view;
        this.adjustPaddingInInsetsValid = adjustPaddingInInsetsValid;
        this.imeOffset = imeOffset;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Frames that arrive after the view leaves the window change nothing.
        if (!this.view.isAttachedToWindow()) {
            return;
        }
        int padding = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        View contentLayout = view.findViewById(com.oplus.audiomonitor.R.id.coui_panel_content_layout);
        // When the panel overflows and the value has reached the keyboard offset, the margin stops
        // at imeOffset and the excess becomes content padding; offset 500 and value 680 give
        // padding 180 and margin 500.
        if (adjustPaddingInInsetsValid > 0 && padding >= imeOffset && contentLayout != null) {
            contentLayout.setPadding(0, 0, 0, Math.max(padding - imeOffset, 0));
            padding = imeOffset;
        }
        // This branch requires a positive fixed height and casts the params to MarginLayoutParams.
        if (view instanceof IgnoreWindowInsetsFrameLayout && layoutParams.height > 0) {
            ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = padding;
            view.setLayoutParams(layoutParams);
        } else if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = padding;
            view.setLayoutParams(layoutParams);
        }
        // Margin index 3 of the inner bottom sheet or of the content layout is reset to 0 on every
        // frame.
        if (view instanceof COUIPanelContentLayout) {
            View bg = contentLayout.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            MarginHelper.setMargin(bg, 3, 0);
        } else {
            MarginHelper.setMargin(contentLayout, 3, 0);
        }
    }
}
