// Stand-in for the system's outline extension (maker's framework): a smooth round rect is drawn as a
// plain round rect here.
package com.oplus.graphics;

import android.graphics.Outline;
import android.graphics.Rect;

public class OplusOutline {
    private final Outline outline;

    public OplusOutline(Outline outline) {
        this.outline = outline;
    }

    public void setSmoothRoundRect(Rect rect, float radius, float weight) {
        outline.setRoundRect(rect, radius);
    }
}
