/*
 * Handles clicks on the floating recording window, and the mode given at construction picks one of
 * four actions. Those actions are stopping the recorder service, opening settings, playing the
 * click animation, or starting or stopping a summary recording. The first two also record a
 * tracking event. The last two ignore clicks that AppConfig reports as quick clicks.
 */
package app.config;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.oplus.audiomonitor.AudioApplication;
import com.oplus.audiomonitor.R;
import com.oplus.audiomonitor.settings.SettingsActivity;
import com.oplus.audiomonitor.voiprecord.OplusVoipRecorderService;

import common.AppConfig;
import logging.ErrorLogger;
import net.syrovel.NetworkState;
import app.track.event.ChattyEventTracker;
import app.audio.util.CommonUtils;

public final class FloatingViewClickListener implements View.OnClickListener {

    public final FloatingViewVoip host;
    /**
     * Selects the action in onClick: 0 cancels, 1 opens settings, 2 plays the animation, and any
     * other value handles the summary card.
     */
    public final int mode;

    public FloatingViewClickListener(FloatingViewVoip host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                Context context = host.mContext;
                context.stopService(new Intent(context, OplusVoipRecorderService.class));
                ChattyEventTracker.trackEvent(AudioApplication.appContext, "event_click_entry_cancel", null);
                return;
            }

            case 1: {
                Context settingsContext = host.mContext;
                Intent intent = new Intent(settingsContext, SettingsActivity.class);
                // Starting an activity from a context that is not an Activity needs this flag, or
                // the platform throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                settingsContext.startActivity(intent);
                ChattyEventTracker.trackEvent(AudioApplication.appContext, "event_click_entry_setting", null);
                return;
            }

            case 2: {
                if (AppConfig.isQuickClick()) {
                    return;
                }
                host.playClickAnimation();
                return;
            }

            default: {
                Context summaryContext = host.mContext;
                try {
                    if (AppConfig.isQuickClick()) {
                        return;
                    }
                    // The card event is reported before the checks, so it is recorded for every
                    // non-quick click, even when a toast is shown instead.
                    CommonUtils.reportTypeEvent("event_click_entry_card", 2);
                    // The checks run in order: an active summary is stopped first. Otherwise the
                    // network, then super power save mode, then the summary setting decide between
                    // a toast, preparing the summary, or the snack bar. For example, with no
                    // network and summaries enabled, only the network toast appears.
                    if (host.mSummaryRecord) {
                        host.stopSummaryRecord(true);
                    } else if (!NetworkState.isNetworkAvailable(summaryContext)) {
                        Toast.makeText(summaryContext, summaryContext.getString(R.string.toast_connect_to_the_network), Toast.LENGTH_SHORT).show();
                    } else if (CommonUtils.isSuperPowerSaveMode(summaryContext)) {
                        Toast.makeText(summaryContext, summaryContext.getString(R.string.not_available_in_current_mode), Toast.LENGTH_SHORT).show();
                    } else if (CommonUtils.isSummaryEnabled(summaryContext)) {
                        host.prepareSummary();
                    } else {
                        host.showSnackBar();
                    }
                } catch (Exception exception) {
                    ErrorLogger.logException("initCallSummary Exception e : ", exception, "FloatingViewVoip");
                }

            }
        }
    }
}
