/*
 * Both buttons close the shared static SettingsFragment.commitPanel with dismiss(true). Only agree
 * first writes audio_agree_commit as true, so exiting leaves any earlier stored value untouched.
 */
package app.settings;

import app.audio.util.PrefsHelper;

import statement.CommitStatementDialog;

/**
 * The buttons of the commitment statement. Agree stores the agreement and closes the panel; exit
 * only closes it. The panel's dismiss listener then runs the caller's callback, which reads the
 * agreement.
 */
public final class CommitButtonListener implements CommitStatementDialog.DialogButtonListener {
    @Override
    public void onButtonClick() {
        // Written before the dismiss, so the dismiss callback already reads true.
        PrefsHelper.getInstance().putBoolean("audio_agree_commit", true);
        SettingsFragment.commitPanel.dismiss(true);
    }

    @Override
    public void onExitButtonClick() {
        SettingsFragment.commitPanel.dismiss(true);
    }
};
