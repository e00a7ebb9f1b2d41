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
public final class AppSwitchChangeListener implements Preference.d_2 {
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
    public final boolean c(Preference preference, Serializable serializable) {
        // The package state changes first; the app pref, sync and report come after.
        CommonUtils.setPackageEnabled(appInfo.packageName, (Boolean) serializable);

        // Matched on appName, not packageName; only these two values have their own pref keys.
        if (TextUtils.equals(appInfo.appName, "com.tencent.mm")) {
            PrefsHelper.getInstance().putBoolean2("audio_function_wx", (Boolean) serializable);
        } else if (TextUtils.equals(appInfo.appName, "com.tencent.mobileqq")) {
            PrefsHelper.getInstance().putBoolean2("audio_function_mobileq", (Boolean) serializable);
        }

        // Runs after the pref writes so the synced state includes this change.
        CommonUtils.syncRecordSwitchesToSubtitle(fragment.i());

        CommonUtils.reportPackageSwitchEvent(
                "event_click_record_app_switch",
                appInfo.appName,
                (Boolean) serializable
        );

        // Returns true, while the settings page listener returns false.
        return true;
    }

}
