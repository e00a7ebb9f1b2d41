package app.config;

import com.oplus.anim.EffectiveAnimationView;
import com.oplus.audiomonitor.R;
import com.oplus.audiomonitor.voiprecord.OplusVoipRecorderService;

import app.ui.floatwindow.FloatingLayout;
import app.audio.util.AnimationUtils;
import app.audio.util.AudioLog;

/**
 * Mode 0 switches the float view into summary recording; any other mode shows the recording timer.
 */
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
                final FloatingViewVoip floatingViewVoip = this.owner;
                long startTime = this.startTime;
                AudioLog.debug("FloatingViewVoip", "summaryRecording:" + startTime);
                OplusVoipRecorderService.activeCount = 2;
                floatingViewVoip.mSummaryRecord = true;
                // Callback mode 1 hides the summary text and resets its label once it has faded
                // out.
                AnimationUtils.animateFadeScale(false, floatingViewVoip.mSummaryText,
                        0L, new FloatingViewDismissCallback(floatingViewVoip, 1));
                AnimationUtils.animateFadeScale(true, floatingViewVoip.mSummaryTimer,
                        250L, null);
                // Chronometer bases use the elapsed-realtime clock, so startTime must come from
                // that clock; both timers share it and show the same time.
                floatingViewVoip.mSummaryTimer.setBase(startTime);
                floatingViewVoip.mSummaryTimer.start();
                floatingViewVoip.mDefaultView.setVisibility(8);
                floatingViewVoip.mSummaryIcon.setImageResource(R.mipmap.float_view_summary_default_icon);
                floatingViewVoip.mSummaryIcon.setVisibility(0);
                floatingViewVoip.mDefaultText.setVisibility(8);
                floatingViewVoip.mSummaryChronometer.setVisibility(0);
                floatingViewVoip.mSummaryChronometer.setBase(startTime);
                floatingViewVoip.mSummaryChronometer.start();
                int width = floatingViewVoip.mFloatingSmall.getMeasuredWidth();
                // The view shrinks only in capsule state and only when it is wider than
                // recordWidth; otherwise its size is kept.
                if (floatingViewVoip.mFloatingSmall.getCurrentState() == FloatingLayout.WindowState.CAPSULE_STATE
                        && width > floatingViewVoip.mFloatingSmall.recordWidth) {
                    FloatingLayout floatingLayout = floatingViewVoip.mFloatingSmall;
                    floatingLayout.resizeContainer(floatingLayout.recordWidth, floatingViewVoip.mFloatingSmall.recordHeight);
                    return;
                }
                return;
            }
            default: {
                FloatingViewVoip voip = this.owner;
                long baseTime = this.startTime;
                voip.mRecorderText.setVisibility(8);
                voip.mVoipChronometerText.setVisibility(0);
                voip.mFloatingSmall.setRecording(true);
                // Without defaultText or summary support, only the recorder button and its
                // animation show recording.
                if (voip.mDefaultText == null || !voip.mIsDeviceSupportSummary) {
                    voip.mVoipChronometerText.setBase(baseTime);
                    voip.mVoipChronometerText.start();
                    voip.mRecorderButton.setSelected(true);
                    EffectiveAnimationView recorderAnimation = voip.mRecorderAnimation;
                    // The repeat count is set before e() is called.
                    recorderAnimation.i.b.setRepeatCount(-1);
                    voip.mRecorderAnimation.e();
                } else {
                    // With summary support, the summary chronometer runs on the same base as the
                    // call timer.
                    voip.mRecorderButton.setBackgroundResource(R.mipmap.float_view_summary_doing_bg_icon);
                    voip.mVoipChronometerText.setBase(baseTime);
                    voip.mVoipChronometerText.start();
                    voip.mDefaultView.setVisibility(8);
                    voip.mSummaryIcon.setImageResource(R.mipmap.float_view_record_default_icon);
                    voip.mSummaryIcon.setVisibility(0);
                    voip.mDefaultText.setVisibility(8);
                    voip.mSummaryChronometer.setVisibility(0);
                    voip.mSummaryChronometer.setBase(baseTime);
                    voip.mSummaryChronometer.start();

                }
            }
        }
    }
}
