/*
 * Long-click listener whose result does not depend on its mode; returning true means no click is
 * delivered after a long press.
 */
package app.config;

import android.view.View;

public final class FloatingViewLongClickListener implements View.OnLongClickListener {

    public final int mode;

    public FloatingViewLongClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Every mode returns true, which consumes the long press.
        switch (mode) {
            case 0: {
                return true;
            }

            default: {
                return true;
            }
        }
    }
}
