package app.settings;

import android.text.TextUtils;

import androidx.preference.Preference;

import app.audio.util.CommonUtils;
import app.audio.util.PrefsHelper;

import java.io.Serializable;

/**
 * A change listener for an application's switch preference.
 * It handles changes to the switch state and updates application settings accordingly.
 */
public final class AppSwitchChangeListener implements Preference.OnPreferenceChangeListener {
    public final SupportAppsFragment fragment;
    public final AppEntry appInfo;

    /**
     * Constructor for AppSwitchChangeListener.
     *
     * @param fragment The host Fragment that contains the preference.
     * @param appInfo  The data object representing the application.
     */
    public AppSwitchChangeListener(SupportAppsFragment fragment, AppEntry appInfo) {
        this.fragment = fragment;
        this.appInfo = appInfo;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object serializable) {
        // The package state changes first; the app pref, sync and report come after.
        CommonUtils.setPackageEnabled(appInfo.packageName, (Boolean) serializable);

        // Only these two packages have their own pref keys.
        if (TextUtils.equals(appInfo.packageName, "com.tencent.mm")) {
            PrefsHelper.getInstance().putBoolean("audio_function_wx", (Boolean) serializable);
        } else if (TextUtils.equals(appInfo.packageName, "com.tencent.mobileqq")) {
            PrefsHelper.getInstance().putBoolean("audio_function_mobileq", (Boolean) serializable);
        }

        // Runs after the pref writes so the synced state includes this change.
        CommonUtils.syncRecordSwitchesToSubtitle(fragment.getActivity());

        CommonUtils.reportPackageSwitchEvent(
                "event_click_record_app_switch",
                appInfo.packageName,
                (Boolean) serializable
        );

        // Returns true, while the settings page listener returns false.
        return true;
    }

}
