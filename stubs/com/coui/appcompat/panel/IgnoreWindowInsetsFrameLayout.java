// Stand-in for the maker's UI-kit frame layout that does not apply window insets to its children.
package com.coui.appcompat.panel;

import android.content.Context;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class IgnoreWindowInsetsFrameLayout extends FrameLayout {
    public IgnoreWindowInsetsFrameLayout(Context context) {
        super(context);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return insets;
    }
}
