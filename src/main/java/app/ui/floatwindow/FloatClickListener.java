/*
 * Click listener for a FloatingLayout whose action depends on the id given at construction. Ids 0
 * and 1 do the same thing: they set up the drag manager's physics and then expand to the float
 * window. Every other id expands the capsule into the float window.
 */
package app.ui.floatwindow;

import android.view.View;

public final class FloatClickListener implements View.OnClickListener {
    public final int id;
    public final FloatingLayout layout;

    public FloatClickListener(FloatingLayout floatingLayout, int id) {
        this.id = id;
        this.layout = floatingLayout;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = this.id;
        FloatingLayout floatingLayout = this.layout;
        switch (id) {
            case 0:
                // Physics is set up before the expansion starts. The layout itself is passed for
                // both trailing arguments, alongside its context.
                floatingLayout.dragManager.initPhysics(floatingLayout.context, floatingLayout, floatingLayout);
                floatingLayout.expandToFloatWindow();
                return;
            case 1:
                floatingLayout.dragManager.initPhysics(floatingLayout.context, floatingLayout, floatingLayout);
                floatingLayout.expandToFloatWindow();
                return;
            default:
                // This branch does not set up the drag physics first.
                FloatingLayout.expandCapsuleToFloatWindow(floatingLayout);
                return;
        }
    }
}
