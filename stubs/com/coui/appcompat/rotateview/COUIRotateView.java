// Stand-in for the UI kit's rotate view (closed library): only the "animating" flag that
// animation.RotateViewAnimatorListener sets.
package com.coui.appcompat.rotateview;

import android.content.Context;
import android.view.View;

public class COUIRotateView extends View {
    public boolean e;

    public COUIRotateView(Context context) {
        super(context);
    }
}
