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
                floatingViewVoip.summaryRecording = true;
                // Callback mode 1 hides the summary text and resets its label once it has faded
                // out.
                AnimationUtils.animateFadeScale(false, floatingViewVoip.summaryText,
                        0L, new FloatingViewDismissCallback(floatingViewVoip, 1));
                AnimationUtils.animateFadeScale(true, floatingViewVoip.summaryTimer,
                        250L, null);
                // Chronometer bases use the elapsed-realtime clock, so startTime must come from
                // that clock; both timers share it and show the same time.
                floatingViewVoip.summaryTimer.setBase(startTime);
                floatingViewVoip.summaryTimer.start();
                floatingViewVoip.defaultView.setVisibility(8);
                floatingViewVoip.summaryIcon.setImageResource(R.mipmap.float_view_summary_default_icon);
                floatingViewVoip.summaryIcon.setVisibility(0);
                floatingViewVoip.defaultText.setVisibility(8);
                floatingViewVoip.summaryChronometer.setVisibility(0);
                floatingViewVoip.summaryChronometer.setBase(startTime);
                floatingViewVoip.summaryChronometer.start();
                int width = floatingViewVoip.floatView.getMeasuredWidth();
                // The view shrinks only in capsule state and only when it is wider than
                // recordWidth; otherwise its size is kept.
                if (floatingViewVoip.floatView.getCurrentState() == FloatingLayout.WindowState.CAPSULE_STATE
                        && width > floatingViewVoip.floatView.recordWidth) {
                    FloatingLayout floatingLayout = floatingViewVoip.floatView;
                    floatingLayout.resizeContainer(floatingLayout.recordWidth, floatingViewVoip.floatView.recordHeight);
                    return;
                }
                return;
            }
            default: {
                FloatingViewVoip voip = this.owner;
                long baseTime = this.startTime;
                voip.recordText.setVisibility(8);
                voip.voipChronometer.setVisibility(0);
                voip.floatView.setRecoding(true);
                // Without defaultText or summary support, only the recorder button and its
                // animation show recording.
                if (voip.defaultText == null || !voip.supportsSummary) {
                    voip.voipChronometer.setBase(baseTime);
                    voip.voipChronometer.start();
                    voip.recorderButton.setSelected(true);
                    EffectiveAnimationView recorderAnimation = voip.recorderAnimation;
                    // The repeat count is set before e() is called.
                    recorderAnimation.i.b.setRepeatCount(-1);
                    voip.recorderAnimation.e();
                } else {
                    // With summary support, the summary chronometer runs on the same base as the
                    // call timer.
                    voip.recorderButton.setBackgroundResource(R.mipmap.float_view_summary_doing_bg_icon);
                    voip.voipChronometer.setBase(baseTime);
                    voip.voipChronometer.start();
                    voip.defaultView.setVisibility(8);
                    voip.summaryIcon.setImageResource(R.mipmap.float_view_record_default_icon);
                    voip.summaryIcon.setVisibility(0);
                    voip.defaultText.setVisibility(8);
                    voip.summaryChronometer.setVisibility(0);
                    voip.summaryChronometer.setBase(baseTime);
                    voip.summaryChronometer.start();

                }
            }
        }
    }
}
