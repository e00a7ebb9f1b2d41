/*
 * Exposes the call-recording and summary switches to other apps through the provider's call method
 * and its type query. Every such request first reloads the fields from default shared preferences
 * and system settings, so the fields reflect storage only as of the latest load. Query, insert,
 * update and delete do nothing and return null or 0.
 */
package com.oplus.audiomonitor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

public class ToggleProvider extends ContentProvider {
    /**
     * These defaults apply only until loadSettings first runs; every load overwrites all six
     * fields.
     */
    public boolean autoToggleEnabled = false;
    public boolean qqSummaryEnabled = true;
    public int toggleState = -1;
    public boolean thirdPartySummaryEnabled = true;
    public boolean wechatSummaryEnabled = true;
    public String enabledApps = "";

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public final void loadSettings() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        this.toggleState = pref.getInt("audio_function_toggle", -1);
        this.autoToggleEnabled = pref.getBoolean("audio_function_auto_toggle", false);
        this.enabledApps = pref.getString("enable_record_app", "");
        // The three summary switches come from system settings with a default of 1, so a setting
        // that was never written counts as enabled.
        this.thirdPartySummaryEnabled = Settings.System.getInt(getContext().getContentResolver(), "is_open_third_summary", 1) == 1;
        this.qqSummaryEnabled = Settings.System.getInt(getContext().getContentResolver(), "is_qq_summary", 1) == 1;
        this.wechatSummaryEnabled = Settings.System.getInt(getContext().getContentResolver(), "is_wechat_summary", 1) == 1;
    }

    public String getType(Uri uri) {
        loadSettings();
        // Returns the toggle state as a string in place of a MIME type; for example, "-1" when the
        // preference was never written.
        return this.toggleState + "";
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public boolean onCreate() {
        return true;
    }

    /**
     * Uses the fields from the most recent loadSettings call. A package passes only if third-party
     * summary is on, the toggle is exactly 1, the list and package are non-empty, and any
     * per-package summary switch is on. The final step is a substring test on the stored list, not
     * a split on separators.
     */
    public final boolean isRecordEnabled(String pkg) {
        if (!this.thirdPartySummaryEnabled) {
            return false;
        }
        if (this.toggleState != 1) {
            return false;
        }
        // The empty checks matter because contains("") is always true, so without them an empty
        // package would match any list.
        if (this.enabledApps.isEmpty() || pkg.isEmpty()) {
            return false;
        }
        if ("com.tencent.mm".equals(pkg) && !this.wechatSummaryEnabled) {
            return false;
        }
        if ("com.tencent.mobileqq".equals(pkg) && !this.qqSummaryEnabled) {
            return false;
        }
        return this.enabledApps.contains(pkg);
    }

    public Bundle call(String method, String arg, Bundle extras) {
        if (TextUtils.equals("call_query_ai_speech_settings", method)) {
            loadSettings();
            Bundle bundle = new Bundle();
            bundle.putInt("ai_speech_auto_switch", this.toggleState);
            bundle.putInt("record_auto_switch", this.autoToggleEnabled ? 1 : 0);
            // Each entry is a package name, a dash, then 1 or 0; for example "com.tencent.mm-1"
            // when that package passes isRecordEnabled.
            String[] packageSwitches = {"com.tencent.mm-" + (isRecordEnabled("com.tencent.mm") ? 1 : 0), "com.tencent.mobileqq-" + (isRecordEnabled("com.tencent.mobileqq") ? 1 : 0)};
            bundle.putStringArray("record_package_switch", packageSwitches);
            return bundle;
        }
        // Any other method name falls through to the base ContentProvider behaviour.
        return super.call(method, arg, extras);
    }
}
