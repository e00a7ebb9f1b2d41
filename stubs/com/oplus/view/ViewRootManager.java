// Stand-in for the maker's system window-root manager (com.oplus.view.ViewRootManager): it gives a
// view's window root a background blur and a corner radius. Here it rounds the view's outline and
// clips the view to it; the system blur behind the window is not reproduced.
package com.oplus.view;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public class ViewRootManager {
    private final View view;
    private float cornerRadius;

    public ViewRootManager(View view) {
        this.view = view;
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View target, Outline outline) {
                outline.setRoundRect(0, 0, target.getWidth(), target.getHeight(), cornerRadius);
            }
        });
        view.setClipToOutline(true);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        view.invalidateOutline();
    }
}
