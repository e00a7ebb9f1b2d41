package app.bottomsheet;

import android.view.View;

import java.util.List;

import view.tags.q0_2;
import view.tags.r0_2;

public final class BottomSheetInsetsAnimationCallback extends q0_2.a_2 {
    public final int[] screenLocation;
    public int startOffset;
    public int offset;
    public final View view;

    public BottomSheetInsetsAnimationCallback(View view) {
        this.screenLocation = new int[2];
        this.view = view;
    }

    @Override
    public final r0_2 a(r0_2 insets, List<q0_2> list) {
        // Only the first animation with bit 8 set in its type drives the translation. Later
        // matches are ignored.
        for (q0_2 animation : list) {
            if ((animation.a.b() & 8) != 0) {
                this.view.setTranslationY(j3.a_2.b(this.startOffset, animation.a.a(), 0));
                break;
            }
        }
        // Insets pass through unchanged.
        return insets;
    }
}
