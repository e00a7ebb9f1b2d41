/*
 * Handles the VoIP call record state broadcast and shutdown. A call end sets the
 * third_party_app_call_state system setting to 0 and returns. A call start refreshes the
 * recorder's floating view if one is showing and sets that setting to 1. It then starts the
 * recorder service in the foreground, but only when the calling package is recording-enabled.
 * Shutdown stops the service. Every exception is caught and logged, so the receiver never throws.
 */
package com.oplus.audiomonitor.voiprecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.oplus.audiomonitor.AudioApplication;

import logging.ErrorLogger;

import app.audio.util.AudioLog;
import app.audio.util.CommonUtils;

public class OplusVoipRecordReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean state = intent.getBooleanExtra("VoiceCallState", false);
            String action = intent.getAction();
            String pkg = intent.getStringExtra("VoiceCallPackage");
            // Falls back to -1 when the broadcast carries no uid, and is passed on to the service
            // unchanged.
            int uid = intent.getIntExtra("VoiceCallUid", -1);

            AudioLog.info("OplusVoipRecordReceiver","onReceive(), action : " + intent.getAction() + ", state : " + state);
            if (action.equals("android.media.ACTION_AUDIO_VOIP_CALL_RECORD_STATE")) {
                // A call end only writes 0 to the setting; it neither stops nor notifies the
                // running service.
                if (!state) {
                    Settings.System.putInt(
                            AudioApplication.appContext.getContentResolver(),
                            "third_party_app_call_state",
                            0
                    );
                    AudioLog.warn("OplusVoipRecordReceiver","onReceive state is false, return");
                    return;
                }
                // For a package that is not enabled, the floating view is still reset and the
                // setting still set to 1, but no recorder service is started.
                if (!CommonUtils.isPackageRecording(pkg)) {
                    if (OplusVoipRecorderService.stateListener != null) {
                        // The listener is cast to DefaultStateListener to reach its mService and,
                        // through it, the recorder's floating view.
                        OplusVoipRecorderService.DefaultStateListener stateListener = (OplusVoipRecorderService.DefaultStateListener) OplusVoipRecorderService.stateListener;
                        OplusVoipRecorderService recorderService = stateListener.mService;
                        if (recorderService.floatingView != null) {
                            recorderService.floatingView.updateDefaultUI();
                        }
                    }
                    Settings.System.putInt(
                            AudioApplication.appContext.getContentResolver(),
                            "third_party_app_call_state",
                            1
                    );
                    AudioLog.warn("OplusVoipRecordReceiver", "onReceive pkg not enable, return");
                    return;
                }

                if (OplusVoipRecorderService.stateListener != null) {
                    OplusVoipRecorderService.DefaultStateListener stateListener = (OplusVoipRecorderService.DefaultStateListener) OplusVoipRecorderService.stateListener;
                    OplusVoipRecorderService recorderService = stateListener.mService;
                    if (recorderService.floatingView != null) {
                        recorderService.floatingView.updateDefaultUI();
                    }
                }

                Settings.System.putInt(
                        AudioApplication.appContext.getContentResolver(),
                        "third_party_app_call_state",
                        1
                );

                // state, pkg and uid reach the service as extras; with startForegroundService, the
                // started service has to call startForeground shortly after it starts.
                Intent serviceIntent = new Intent(context, OplusVoipRecorderService.class);
                serviceIntent.putExtra("state", state);
                serviceIntent.putExtra("pkg", pkg);
                serviceIntent.putExtra("uid", uid);
                context.startForegroundService(serviceIntent);
            } else if (action.equals("android.intent.action.ACTION_SHUTDOWN")) {
                // stopService has no effect when the service is not running.
                context.stopService(new Intent(context, OplusVoipRecorderService.class));
            }
        } catch (Exception e) {
            // Any exception from the steps above is logged under this receiver's name instead of
            // propagating.
            ErrorLogger.logException("receiver exception ", e, "OplusVoipRecordReceiver");
        }
    }
}
