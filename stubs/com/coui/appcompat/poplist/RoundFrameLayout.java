// Stand-in for the UI kit's round-cornered popup frame (closed library): the clip, outline and corner
// state that app.popup's animation and outline provider read through its accessors.
package com.coui.appcompat.poplist;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.FrameLayout;

/**
 * Keeps rectangles, floats and a radius in public fields that the static accessors hand back;
 * bounds follows the view's size on each size change, and two of the accessors give a fixed false
 * and a fixed true.
 */
public class RoundFrameLayout extends FrameLayout {
    public final Rect b = new Rect();
    public float f = 1.0f;
    public final Rect outlineRect = new Rect();
    public final RectF bounds = new RectF();
    public float radius;
    public float smoothWeight;

    public RoundFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }

    public static Rect a(RoundFrameLayout frame) {
        return frame.b;
    }

    public static float b(RoundFrameLayout frame) {
        return frame.f;
    }

    public static Rect c(RoundFrameLayout frame) {
        return frame.outlineRect;
    }

    public static RectF d(RoundFrameLayout frame) {
        return frame.bounds;
    }

    public static boolean e(RoundFrameLayout frame) {
        return frame.smoothWeight != 0.0f;
    }

    public static float f(RoundFrameLayout frame) {
        return frame.smoothWeight;
    }

    public static boolean g(RoundFrameLayout frame) {
        return false;
    }

    public static boolean h(RoundFrameLayout frame) {
        return true;
    }

    public static float i(RoundFrameLayout frame) {
        return frame.radius;
    }
}
