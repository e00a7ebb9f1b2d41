/*
 * Fills a view outline for a RoundFrameLayout using that class's static accessors. The Rect from c
 * is loaded from a when a is non-empty, and alpha then comes from b; otherwise it is loaded from
 * d's float edges cast to ints. The Rect is then drawn as a smooth round rect when e holds, f is
 * non-zero, and g is false or h is true; otherwise it is drawn as a plain round rect with radius
 * i.
 */
package app.popup;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.coui.appcompat.poplist.RoundFrameLayout;
import com.oplus.graphics.OplusOutline;

public final class RoundFrameOutlineProvider extends ViewOutlineProvider {
    public final RoundFrameLayout frame;
    public RoundFrameOutlineProvider(RoundFrameLayout in) {
        super();
        frame = in;
    }
    @Override
    public void getOutline(View view, Outline outline) {
        if (!RoundFrameLayout.a(frame).isEmpty()) {
            outline.setAlpha(RoundFrameLayout.b(frame));
            RoundFrameLayout.c(frame).set(RoundFrameLayout.a(frame));
        } else {
            RoundFrameLayout.c(frame).set((int) RoundFrameLayout.d(frame).left, (int) RoundFrameLayout.d(frame).top, (int) RoundFrameLayout.d(frame).right, (int) RoundFrameLayout.d(frame).bottom);
        }
        if (RoundFrameLayout.e(frame) && RoundFrameLayout.f(frame) != 0.0f && (!RoundFrameLayout.g(frame) || RoundFrameLayout.h(frame))) {
            new OplusOutline(outline).setSmoothRoundRect(RoundFrameLayout.c(frame), RoundFrameLayout.i(frame), RoundFrameLayout.f(frame));
        } else {
            outline.setRoundRect(RoundFrameLayout.c(frame), RoundFrameLayout.i(frame));
        }
    }
}
