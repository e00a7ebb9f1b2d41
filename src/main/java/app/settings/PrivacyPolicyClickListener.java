package app.settings;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyActivity;

import app.audio.util.AudioLog;

import logging.MessageSupplier;

import span.ClickableSpanHelper;

/**
 * Handles clicks on the privacy policy link inside a `ClickableSpanHelper`.
 * It starts the `PrivacyPolicyActivity`.
 */
public final class PrivacyPolicyClickListener implements ClickableSpanHelper.ClickableSpanCallback, MessageSupplier {

    public final Context context;

    /**
     * Constructor for the PrivacyPolicyClickListener.
     *
     * @param context The context used to start the new Activity.
     */
    public PrivacyPolicyClickListener(ContextThemeWrapper context) {
        this.context = context;
    }

    @Override
    public final void onSpanClick() {
        openPrivacyPolicy(context);
    }

    @Override
    public final String get() {
        return "add Task failed: bean or context is null. context=" + context;
    }

    /**
     * Starts the PrivacyPolicy Activity for the given context.
     * Unless the panel was shown with the default window type (-100), the panel is dismissed.
     *
     * @param context The context for starting the activity.
     */
    private void openPrivacyPolicy(Context context) {
        try {
            Intent intent = new Intent(context, PrivacyPolicyActivity.class);
            // NEW_TASK lets the start work from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            if (SettingsFragment.panelWindowType != -100) {
                // needCommit is cleared before the panel is closed, so it is already false when
                // the panel's dismissal runs.
                SettingsFragment.needCommit = false;
                SettingsFragment.commitPanel.dismiss(false);
            }
        } catch (Exception e) {
            // Any failure, such as no activity resolving the intent, is logged and the click is
            // dropped.
            AudioLog.errorWithException("SettingsFragment", "getStatementSequence : exception ", e);
        }
    }
}
