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

/**
 * Mode 0 finishes the dismiss animation and may tear down the window; any other mode finishes the
 * summary text fade-out.
 */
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
                FloatingViewVoip floatingViewVoip = this.owner;
                View view = floatingViewVoip.mFloatingSmall;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    if (floatingViewVoip.mLastRecordTime > 0) {
                        // Seconds since lastRecordTime, truncated to int, so a time 10000 ms in the
                        // past gives "10".
                        String s = String.valueOf((int) ((System.currentTimeMillis() - floatingViewVoip.mLastRecordTime) / 1000L));
                        HashMap<String, String> eventProps = new HashMap<>();
                        eventProps.put("duration", s);
                        ChattyEventTracker.trackEvent(AudioApplication.appContext,
                                "event_show_entry_card_duration", eventProps);
                        // Reset to zero so the duration is reported once per show.
                        floatingViewVoip.mLastRecordTime = 0L;
                    }
                    // Teardown runs only after destroy was requested; nulling floatView makes
                    // later calls skip it.
                    if (floatingViewVoip.mDestroyed) {
                        try {
                            EffectiveAnimationView effectiveAnimationView = floatingViewVoip.mRecorderAnimation;
                            if (effectiveAnimationView != null) {
                                EffectiveValueAnimator valueAnimator = effectiveAnimationView.i.b;
                                // b() is called only while the animator reports it is running.
                                boolean isAnimating = valueAnimator != null ? valueAnimator.running : false;
                                if (isAnimating) {
                                    effectiveAnimationView.b();
                                }
                            }
                            View floatViewInner = floatingViewVoip.mFloatingSmall;
                            if (floatViewInner != null) {
                                floatViewInner.setVisibility(View.GONE);
                                // removeView throws IllegalArgumentException for a view that is
                                // not attached; the error is logged and floatView then stays
                                // non-null.
                                floatingViewVoip.mWindowManager.removeView(floatingViewVoip.mFloatingSmall);
                                floatingViewVoip.mFloatingSmall = null;
                            }
                        } catch (IllegalArgumentException ex) {
                            AudioLog.error("FloatingViewVoip", "releaseBuyAnimator ex : " + ex);
                        }
                    }
                }

                // Cleared in every case, even when floatView was already null.
                floatingViewVoip.mShowAnimator = null;
                AudioLog.debug("FloatingViewVoip", "dismissAnimation startAnimation end needDestroyAnimationEnd = " +
                        floatingViewVoip.mDestroyed);
                break;
            }

            default: {
                FloatingViewVoip summaryOwner = this.owner;
                summaryOwner.mSummaryText.setVisibility(View.GONE);
                // Restores the label so the text is ready the next time it is shown.
                summaryOwner.mSummaryText.setText(R.string.ai_summary);
                summaryOwner.mFloatingSmall.setRecording(true);
            }
        }
    }
}
