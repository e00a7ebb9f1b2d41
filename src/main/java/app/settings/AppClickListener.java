/*
 * Handles a tap on an app entry in the supported-apps list. If the package is not installed, it
 * opens a market details page for that package. Otherwise, when the third-party summary flag is
 * on, it starts the fragment's app-loading task. Any exception is logged and swallowed, so a
 * failed tap never crashes the settings screen.
 */
package app.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.preference.Preference;

import app.audio.util.AudioLog;
import app.audio.util.CommonUtils;

import app.config.CloudConfigController;

/**
 * 点击应用列表项
 */
public final class AppClickListener implements Preference.OnPreferenceClickListener {
    public final SupportAppsFragment fragment;
    public final AppEntry appInfo;

    /**
     * Constructor for AppClickListener.
     *
     * @param fragment The host Fragment that contains the preference.
     * @param appInfo  The data object representing the application.
     */
    public AppClickListener(SupportAppsFragment fragment, AppEntry appInfo) {
        this.fragment = fragment;
        this.appInfo = appInfo;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        try {
            AudioLog.debug("SupportAppsFragment", "onPreferenceClick() ");
            PackageInfo packageInfo = CommonUtils.getPackageInfo(appInfo.packageName);
            // A null package info is logged as not installed and leads to the market page instead
            // of the loading task.
            if (packageInfo == null) {
                AudioLog.debug("SupportAppsFragment", appInfo.appName + " not install ");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appInfo.packageName));
                // NEW_TASK with CLEAR_TASK starts the store page in a fresh task and clears any
                // task it would have joined.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fragment.getActivity().startActivity(intent);
            } else if (CloudConfigController.isOpenThirdSummary) {
                fragment.new LoadAppsTask().execute();
            }
        } catch (Exception e) {
            AudioLog.error("SupportAppsFragment", "onPreferenceClick() Exception:" + e.getMessage());
        }
        // Returning false leaves the click unconsumed, so default preference handling still runs.
        return false;
    }

}
