/*
 * On each tick of the chronometer it is attached to, asks the owning FloatingLayout to refresh its
 * capsule width through the static refreshCapsuleWidth.
 */
package app.ui.floatwindow;

import android.widget.Chronometer;

public final class FloatChronometerListener implements Chronometer.OnChronometerTickListener {
    public final FloatingLayout owner;

    public FloatChronometerListener(FloatingLayout floatingLayout) {
        this.owner = floatingLayout;
    }

    @Override // android.widget.Chronometer.OnChronometerTickListener
    public final void onChronometerTick(Chronometer chronometer) {
        FloatingLayout.refreshCapsuleWidth(this.owner);
    }
}
