package app.config;

import android.view.View;

import app.audio.util.AnimationUtils;

/** Hides the voip chronometer once its fade-out animation has ended. */
public final class ViewHideCallback implements AnimationUtils.AnimationEndCallback {
    public final OplusRecordWrapper owner;
    public ViewHideCallback(OplusRecordWrapper owner) { this.owner = owner; }

    @Override
    public final void onFinished() {
        // Hiding waits for the fade-out to finish, so the chronometer stays visible while it
        // animates.
        owner.ui.mVoipChronometerText.setVisibility(View.GONE);
    }
}
