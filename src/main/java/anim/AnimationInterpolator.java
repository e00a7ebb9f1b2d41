/*
 * Fixes both Bézier control points, so callers build the curve without arguments.
 */
package anim;

import android.view.animation.PathInterpolator;

/**
 * The standard ease curve (0.4, 0, 0.2, 1) of the fade and scale animations.
 */
public final class AnimationInterpolator extends PathInterpolator {
    public AnimationInterpolator() {
        super(0.4f, 0.0f, 0.2f, 1.0f);
    }
}
