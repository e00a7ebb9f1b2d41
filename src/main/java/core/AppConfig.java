/*
 * Offers static constants and thin Math wrappers for float work. DENSITY is read once from the
 * system resources when the class loads.
 */
package core;

import android.content.res.Resources;

/**
 * Numbers the drag physics works with: the display density and float comparison.
 */
public final class AppConfig {
    /**
     * Pixels per dp of the device's display.
     */
    public static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Two floats closer than this count as equal.
     */
    public static final float EPSILON = 0.001f;

    private AppConfig() {
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    public static float min(float first, float second) {
        return Math.min(first, second);
    }

    public static boolean approxEquals(float first, float second) {
        // Example: 1.0005 and 1.0 differ by 0.0005, which is under EPSILON, so they count as
        // equal.
        return abs(first - second) < EPSILON;
    }
}
