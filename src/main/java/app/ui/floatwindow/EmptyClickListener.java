/*
 * Click listener whose onClick body is empty, so clicks sent to it have no effect.
 */
package app.ui.floatwindow;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
    }
}
