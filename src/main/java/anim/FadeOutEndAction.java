/*
 * Runs as the end callback for AnimationUtils and reaches the summary timer through the floating
 * view it holds.
 */
package anim;

import android.view.View;

import app.audio.util.AnimationUtils;
import app.config.FloatingViewVoip;

/**
 * Hides the summary timer once its fade-out has ended.
 */
public final class FadeOutEndAction implements AnimationUtils.AnimationEndCallback {
    public final FloatingViewVoip owner;

    public FadeOutEndAction(FloatingViewVoip owner) {
        this.owner = owner;
    }

    @Override
    public final void onFinished() {
        // GONE, unlike INVISIBLE, also frees the timer's layout space.
        owner.mSummaryTimer.setVisibility(View.GONE);
    }
}
