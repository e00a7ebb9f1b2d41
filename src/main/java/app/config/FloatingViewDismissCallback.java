/*
 * Runs when a floating-window animation finishes, in one of two modes. Mode 0 completes a dismiss:
 * it hides the small window and reports how long it was shown. If the owner is marked destroyed,
 * it also stops the recorder animation and removes the window from the WindowManager. In every
 * case mode 0 then clears mShowAnimator. Any other mode hides the summary text, resets it to the
 * summary label and puts the window back into recording state. The class also serves as a snack
 * bar callback.
 */
package app.config;

import android.view.View;

import com.oplus.anim.EffectiveAnimationView;
import com.oplus.audiomonitor.AudioApplication;
import com.oplus.audiomonitor.R;

import java.util.HashMap;

import animator.EffectiveValueAnimator;
import app.track.event.ChattyEventTracker;
import app.audio.util.AnimationUtils;
import app.audio.util.AudioLog;

public final class FloatingViewDismissCallback implements AnimationUtils.AnimationEndCallback, RecorderSnackBarController.SnackBarCallback {
    public final int mode;
    public final FloatingViewVoip owner;

    public FloatingViewDismissCallback(FloatingViewVoip owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onFinished() {
        switch (mode) {
            case 0: {
                View view = owner.mFloatingSmall;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    // A positive mLastShowTime marks a show not yet reported; resetting it to 0
                    // afterwards keeps the same show from being reported twice.
                    if (owner.mLastShowTime > 0) {
                        // Seconds since the last show, truncated to int, so a time 10000 ms in the
                        // past gives "10".
                        String s = String.valueOf((int) ((System.currentTimeMillis() - owner.mLastShowTime) / 1000L));
                        HashMap<String, String> eventProps = new HashMap<>();
                        eventProps.put("duration", s);
                        ChattyEventTracker.trackEvent(AudioApplication.appContext,
                                "event_show_entry_card_duration", eventProps);
                        owner.mLastShowTime = 0L;
                    }
                    // Only when mDestroyed is set is the window removed; otherwise it stays
                    // attached but hidden.
                    if (owner.mDestroyed) {
                        try {
                            EffectiveAnimationView effectiveAnimationView = owner.mRecorderAnimation;
                            if (effectiveAnimationView != null) {
                                EffectiveValueAnimator valueAnimator = effectiveAnimationView.animationDrawable.animator;
                                // cancelAnimation() is called only while the animator reports it is running.
                                boolean isAnimating = valueAnimator != null ? valueAnimator.running : false;
                                if (isAnimating) {
                                    effectiveAnimationView.cancelAnimation();
                                }
                            }
                            View floatViewInner = owner.mFloatingSmall;
                            if (floatViewInner != null) {
                                floatViewInner.setVisibility(View.GONE);
                                // removeView throws IllegalArgumentException when the view is not
                                // attached; the catch logs it, and mFloatingSmall is then left set
                                // because the next assignment is skipped.
                                owner.mWindowManager.removeView(owner.mFloatingSmall);
                                owner.mFloatingSmall = null;
                            }
                        } catch (IllegalArgumentException ex) {
                            AudioLog.error("FloatingViewVoip", "releaseBuyAnimator ex : " + ex);
                        }
                    }
                }

                // Cleared whether or not mFloatingSmall was null, so no finished show animator is
                // kept.
                owner.mShowAnimator = null;
                AudioLog.debug("FloatingViewVoip", "dismissAnimation startAnimation end needDestroyAnimationEnd = " +
                        owner.mDestroyed);
                break;
            }

            default: {
                // FloatingViewStateRunnable passes mode 1 when it fades out the summary text, so
                // this hides the text, restores its label and returns the window to recording
                // state.
                owner.mSummaryText.setVisibility(View.GONE);
                owner.mSummaryText.setText(R.string.ai_summary);
                owner.mFloatingSmall.setRecording(true);
            }
        }
    }
}
