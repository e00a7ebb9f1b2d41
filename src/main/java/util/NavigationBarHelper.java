/*
 * Only the colour changes: with a zero or negative inset the window keeps its current
 * navigation-bar colour, and getColor resolves the resource against the activity's theme.
 */
package util;

import android.view.Window;

import androidx.fragment.app.FragmentActivity;

/**
 * Window helpers for screens drawn behind the system bars.
 */
public final class NavigationBarHelper {
    private NavigationBarHelper() {
    }

    /**
     * Tints the navigation-bar area with the given colour resource when the bottom inset is not
     * empty.
     */
    public static void applyBottomInsetColor(int bottomPx, FragmentActivity activity, int colorRes) {
        Window window = activity.getWindow();
        if (bottomPx > 0 && window != null) {
            window.setNavigationBarColor(activity.getColor(colorRes));
        }
    }
}
