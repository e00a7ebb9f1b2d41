// Stand-in for the maker's UI-kit panel content layout: a vertical layout with a drag handle, the
// panel's content and a spacer as tall as the navigation bar.
package com.coui.appcompat.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import panel.animation.PanelAnimators;

/**
 * Builds a vertical column of a small rounded gray drag handle, a frame that holds the caller's
 * content, and a full-width spacer that starts zero tall; applySideInsets turns the side
 * system-bar insets into left and right padding.
 */
public class COUIPanelContentLayout extends LinearLayout {
    /** the panel was touched; its background animators */
    public boolean touched;
    public final PanelAnimators backgroundAnimators = new PanelAnimators();
    private final View dragView;
    private final FrameLayout contentContainer;
    private final View navigationBarView;

    public COUIPanelContentLayout(Context context) {
        super(context);
        setId(com.oplus.audiomonitor.R.id.coui_panel_content_layout);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        dragView = new View(context);
        GradientDrawable handle = new GradientDrawable();
        handle.setColor(Color.LTGRAY);
        handle.setCornerRadius(2 * density);
        dragView.setBackground(handle);
        LayoutParams handleParams = new LayoutParams((int) (32 * density), (int) (4 * density));
        handleParams.gravity = Gravity.CENTER_HORIZONTAL;
        handleParams.topMargin = (int) (8 * density);
        addView(dragView, handleParams);
        contentContainer = new FrameLayout(context);
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        navigationBarView = new View(context);
        addView(navigationBarView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    void setContent(View content) {
        contentContainer.addView(content);
    }

    View getNavigationBarView() {
        return navigationBarView;
    }

    public View getDragView() {
        return dragView;
    }

    /** Side system-bar insets become side padding, unless ignoreInsets is set. */
    public void applySideInsets(boolean ignoreInsets, WindowInsets insets) {
        if (!ignoreInsets && insets != null) {
            android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            setPadding(bars.left, getPaddingTop(), bars.right, getPaddingBottom());
        }
    }
}
