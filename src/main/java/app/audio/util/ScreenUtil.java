/*
 * Static readers over the private location_config preferences. Each call reopens the preferences
 * and reads one float, and X and Y are read independently, so nothing is cached between calls.
 */
package app.audio.util;

import android.content.Context;

/**
 * The card's last centre as a share of the screen size, as FloatingLayout saves it in the
 * location_config prefs; 0 when nothing was saved.
 */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static float getXRatio(Context context) {
        return context.getSharedPreferences("location_config", Context.MODE_PRIVATE).getFloat("lastPositionPX", 0.0f);
    }

    public static float getYRatio(Context context) {
        return context.getSharedPreferences("location_config", Context.MODE_PRIVATE).getFloat("lastPositionPY", 0.0f);
    }
}
