/*
 * Follows the keyboard (IME) insets animation by moving this view vertically. The view's
 * translationY goes from startOffset down to 0 as the animation plays.
 */
package app.bottomsheet;

import android.view.View;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.animation.AnimationUtils;

import java.util.List;

public final class BottomSheetInsetsAnimationCallback extends WindowInsetsAnimationCompat.Callback {
    public final int[] screenLocation;
    public int startOffset;
    public int offset;
    public final View view;

    public BottomSheetInsetsAnimationCallback(View view) {
        // DISPATCH_MODE_STOP keeps this animation from being dispatched on to the view's
        // descendants.
        super(DISPATCH_MODE_STOP);
        this.screenLocation = new int[2];
        this.view = view;
    }

    @Override
    public final WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> list) {
        // Only the first animation of the IME type drives the translation. Later
        // matches are ignored.
        for (WindowInsetsAnimationCompat animation : list) {
            if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
                // Example: with startOffset 300 and an interpolated fraction of 0.25, lerp gives
                // 300 + (0 - 300) * 0.25 = 225. At fraction 1 the view comes to rest at 0.
                this.view.setTranslationY(AnimationUtils.lerp(this.startOffset, 0, animation.getInterpolatedFraction()));
                break;
            }
        }
        // The insets are passed back unchanged, so none are consumed here.
        return insets;
    }
}
