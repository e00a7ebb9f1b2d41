/*
 * Stores a single view reference for later callers to read; getContentView returns null until
 * setContentView has been called.
 */
package app.popup;

import android.content.Context;
import android.view.View;

/**
 * Holds the view whose background is blurred, and gives the view to post that work on.
 */
public final class BlurContainer {
    private View contentView;

    public BlurContainer(Context context) {
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }
}
