// Stand-in for the maker's UI-kit margin helper: reads or writes one margin (0 left, 1 top,
// 2 right, 3 bottom) of a view; a null view or one without margins is left alone.
package panel.animation;

import android.view.View;
import android.view.ViewGroup;

public final class MarginHelper {
    private MarginHelper() {
    }

    public static int getMargin(int side, View view) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return 0;
        }
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return side == 0 ? p.leftMargin : side == 1 ? p.topMargin : side == 2 ? p.rightMargin : p.bottomMargin;
    }

    public static void setMargin(View view, int side, int px) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (side == 0) {
            p.leftMargin = px;
        } else if (side == 1) {
            p.topMargin = px;
        } else if (side == 2) {
            p.rightMargin = px;
        } else {
            p.bottomMargin = px;
        }
        view.setLayoutParams(p);
    }
}
