/*
 * Switches the floating window's views into a recording state, starting every chronometer from
 * startTime, which Chronometer.setBase reads as an elapsedRealtime value. Mode 0 enters summary
 * recording. It sets the service's activeCount and mSummaryRecord, fades the summary text out and
 * the timer in, and starts both summary chronometers. It then shrinks a capsule window that is
 * wider than its record width. Any other mode starts plain recording, using either the looping
 * recorder animation or, when summaries are supported, the summary-style views.
 */
package app.config;

import android.view.View;

import com.oplus.audiomonitor.R;
import com.oplus.audiomonitor.voiprecord.OplusVoipRecorderService;

import app.ui.floatwindow.FloatingLayout;
import app.audio.util.AnimationUtils;
import app.audio.util.AudioLog;

public final class FloatingViewStateRunnable implements Runnable {

    public final FloatingViewVoip owner;
    public final int mode;
    public final long startTime;

    public FloatingViewStateRunnable(FloatingViewVoip owner, long startTime, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                AudioLog.debug("FloatingViewVoip", "summaryRecording:" + startTime);
                OplusVoipRecorderService.activeCount = 2;
                owner.mSummaryRecord = true;
                // When this fade-out ends, FloatingViewDismissCallback mode 1 hides and resets the
                // text and restores recording state.
                AnimationUtils.animateFadeScale(false, owner.mSummaryText,
                        0L, new FloatingViewDismissCallback(owner, 1));
                AnimationUtils.animateFadeScale(true, owner.mSummaryTimer,
                        250L, null);
                owner.mSummaryTimer.setBase(startTime);
                owner.mSummaryTimer.start();
                owner.mDefaultView.setVisibility(View.GONE);
                owner.mSummaryIcon.setImageResource(R.mipmap.float_view_summary_default_icon);
                owner.mSummaryIcon.setVisibility(View.VISIBLE);
                owner.mDefaultText.setVisibility(View.GONE);
                owner.mSummaryChronometer.setVisibility(View.VISIBLE);
                owner.mSummaryChronometer.setBase(startTime);
                owner.mSummaryChronometer.start();
                int width = owner.mFloatingSmall.getMeasuredWidth();
                // Resizing happens only in capsule state and only when the measured width exceeds
                // recordWidth. For example, a 300 px capsule with recordWidth 240 is resized to
                // 240 by recordHeight, while a 200 px one is left alone.
                if (owner.mFloatingSmall.getCurrentState() == FloatingLayout.WindowState.CAPSULE_STATE
                        && width > owner.mFloatingSmall.recordWidth) {
                    owner.mFloatingSmall.resizeContainer(owner.mFloatingSmall.recordWidth, owner.mFloatingSmall.recordHeight);
                    return;
                }
                return;
            }
            default: {
                owner.mRecorderText.setVisibility(View.GONE);
                owner.mVoipChronometerText.setVisibility(View.VISIBLE);
                owner.mFloatingSmall.setRecording(true);
                // Without a default text view or without summary support, the button is selected
                // and the recorder animation plays. Otherwise the summary layout is shown with the
                // record icon and the doing background.
                if (owner.mDefaultText == null || !owner.mIsDeviceSupportSummary) {
                    owner.mVoipChronometerText.setBase(startTime);
                    owner.mVoipChronometerText.start();
                    owner.mRecorderButton.setSelected(true);
                    // The repeat count is set before playAnimation() is called.
                    owner.mRecorderAnimation.animationDrawable.animator.setRepeatCount(-1);
                    owner.mRecorderAnimation.playAnimation();
                } else {
                    owner.mRecorderButton.setBackgroundResource(R.mipmap.float_view_summary_doing_bg_icon);
                    owner.mVoipChronometerText.setBase(startTime);
                    owner.mVoipChronometerText.start();
                    owner.mDefaultView.setVisibility(View.GONE);
                    owner.mSummaryIcon.setImageResource(R.mipmap.float_view_record_default_icon);
                    owner.mSummaryIcon.setVisibility(View.VISIBLE);
                    owner.mDefaultText.setVisibility(View.GONE);
                    owner.mSummaryChronometer.setVisibility(View.VISIBLE);
                    owner.mSummaryChronometer.setBase(startTime);
                    owner.mSummaryChronometer.start();

                }
            }
        }
    }
}
