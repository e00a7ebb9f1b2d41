// Stand-in for the maker's UI-kit panel frame that can float with an edge on large screens.
package com.coui.appcompat.panel;

import android.content.Context;
import android.widget.FrameLayout;

public class COUIPanelPercentFrameLayout extends FrameLayout {
    /** the panel shows with an edge (floats above the bottom) */
    public boolean showEdge;

    public COUIPanelPercentFrameLayout(Context context) {
        super(context);
    }
}
