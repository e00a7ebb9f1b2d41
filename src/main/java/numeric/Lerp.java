/*
 * Interpolates linearly with no clamping below zero: lerp(0, 10, -0.5, 99) gives -5, lerp(0, 10,
 * 0.5, 99) gives 5, while t = 1 gives 99.
 */
package numeric;

public final class Lerp {
    private Lerp() {
    }

    /** The value at fraction t from start to end; past t = 1 it holds at limit. */
    public static float lerp(float start, float end, float t, float limit) {
        return t >= 1.0f ? limit : start + (end - start) * t;
    }
}
