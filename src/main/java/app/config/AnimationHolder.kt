/*
 * Holds a single shared PathInterpolator so callers reuse one instance.
 */
package app.config

import android.view.animation.PathInterpolator

internal object AnimationHolder {

    @JvmField
    val standardInterpolator = PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f)
}
