/*
 * Keeps the service, its start action and a themed context from when the panel was opened. On
 * dismissal it reads the stored audio_agree_commit flag and either restarts or stops the service.
 */
package com.oplus.audiomonitor.voiprecord;

import android.app.Service;
import android.view.ContextThemeWrapper;

import app.audio.util.AudioLog;
import app.audio.util.PrefsHelper;
import app.audio.util.VoipRecorderStarter;
import app.config.CloudConfigController;
import app.settings.SettingsFragment;

/**
 * Runs when the commitment panel that the service opened closes: once the user agreed, the cloud
 * switches are refreshed and the session is started again with the same action; otherwise the
 * service stops.
 */
public final class CommitAgreeCallback implements SettingsFragment.DismissCallback {
    public final Service service;
    public final String action;
    public final ContextThemeWrapper context;

    public CommitAgreeCallback(Service service, String action, ContextThemeWrapper context) {
        this.service = service;
        this.action = action;
        this.context = context;
    }

    @Override
    public void onDismiss() {
        // Read from preferences rather than passed in, because the agree button writes it there
        // before the panel closes.
        boolean agreed = PrefsHelper.getInstance().getBoolean("audio_agree_commit");
        AudioLog.debug("UserAgreementUtil", "onDismiss agreed : " + agreed);
        if (agreed) {
            CloudConfigController.refreshConfig(context);
            // The same action is passed back, so the restarted service repeats the request that
            // needed agreement.
            VoipRecorderStarter.startVoipRecorderService(service, action);
        } else {
            // Declining, or closing without agreeing, ends the service that opened the panel.
            service.stopSelf();
        }
    }
}
