/*
 * Helpers for the list of apps whose audio may be recorded. The list is kept in preferences under
 * "enable_record_app" as package names joined by '#'. Reads combine that string with the audio
 * function toggle, remote config flags, and the active package and record state held in
 * PrefsHelper. Writes either rebuild the whole string from AppEntry rows or add and remove a
 * single name. Other helpers query or update a content provider, read a system setting, and send
 * tracking events whose map values are all strings.
 */
package app.audio.util;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.audiomonitor.AudioApplication;
import com.oplus.audiomonitor.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.config.CloudConfigController;
import logging.ErrorLogger;
import app.settings.AppEntry;
import app.track.event.ChattyEventTracker;

/**
 * 公共工具类
 */
public final class CommonUtils {

    /**
     * The two packages recorded by default; the static block below joins them into
     * defaultRecordPackagesString.
     */
    public static final String[] defaultRecordPackages = {"com.tencent.mm", "com.tencent.mobileqq"};

    /**
     * Fallback for getEnabledPackages when nothing has been saved yet. For entries "a" and "b" it
     * would be "a#b".
     */
    public static final String defaultRecordPackagesString;

    public static long lastClickTime = 0L;

    /**
     * Builds a new list from the given AppEntry rows, fills in display fields and the enabled
     * state, and saves the checked package names as the new enabled string. Each of the two
     * default packages is dropped when its remote flag is off; otherwise it gets a string-resource
     * name and an icon. Any other package passes through with its own fields. An entry is marked
     * enabled only when its package is installed. Entries are changed in place, so the caller's
     * objects see the new fields too.
     */
    public static ArrayList updateRecordAppList(ArrayList appList) {
        ArrayList result = new ArrayList();
        StringBuilder checkedPackages = new StringBuilder();
        int size = appList.size();
        for (int i = 0; i < size; i++) {
            AppEntry appEntry = (AppEntry) appList.get(i);
            if ("com.tencent.mm".equals(appEntry.packageName)) {
                if (!CloudConfigController.isOpenWeChatSummary) {
                    continue;
                } else {
                    appEntry.appName = AudioApplication.appContext.getString(R.string.tencentAppName);
                    appEntry.iconResId = R.mipmap.icon_wechat;
                }
            } else if (!"com.tencent.mobileqq".equals(appEntry.packageName)) {
            } else {
                if (!CloudConfigController.isOpenQQSummary) {
                    continue;
                } else {
                    appEntry.appName = AudioApplication.appContext.getString(R.string.qqAppName);
                    appEntry.iconResId = R.mipmap.icon_qq;
                }
            }
            appEntry.enabled = (getPackageInfo(appEntry.packageName) != null);
            AudioLog.debug("CommonUtils", appEntry.appName + "：" + appEntry.enabled);
            result.add(appEntry);
            // Checked entries are joined with '#' in list order, so checked "x" and "z" give
            // "x#z". With no checked entries an empty string is saved, and getEnabledPackages then
            // returns that empty string, not the defaults.
            if (appEntry.checked) {
                if (checkedPackages.length() > 0) {
                    checkedPackages.append("#");
                } else {
                    checkedPackages.append("");
                }
                checkedPackages.append(appEntry.packageName);
            }
        }
        String joined = checkedPackages.toString();
        PrefsHelper instance = PrefsHelper.getInstance();
        instance.putString("enable_record_app", joined);
        return result;
    }

    /**
     * First returns the saved active user id; getInt gives -1 for a missing key, so -1 means none
     * is saved. Otherwise returns the uid of the first active recording client whose package
     * matches. Returns -1 when nothing matches or when any step throws, which includes a null
     * context.
     */
    public static int getRunningUid(Context context, String packageName) {
        try {
            int activeUid = PrefsHelper.getInstance().getInt("curr_active_userid");
            if (-1 != activeUid) {
                AudioLog.debug("CommonUtils", "getRunninguid is " + activeUid);
                return activeUid;
            }
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            for (AudioRecordingConfiguration configuration : audioManager.getActiveRecordingConfigurations()) {
                if (configuration.getClientPackageName().equals(packageName)) {
                    int clientUid = configuration.getClientUid();
                    AudioLog.debug("CommonUtils", "return app uid is " + clientUid);
                    return clientUid;
                }
            }
            return -1;
        } catch (Exception e) {
            ErrorLogger.logException(" getUid Exception: ", e, "CommonUtils");
            return -1;
        }
    }

    /**
     * Reads the preferences directly instead of using PrefsHelper.getString, so a missing key
     * yields the default packages rather than an empty string.
     */
    public static String getEnabledPackages() {
        return PrefsHelper
                .getInstance().preferences.getString("enable_record_app", defaultRecordPackagesString);
    }

    /**
     * Returns null when the package is not installed or the lookup fails; updateRecordAppList
     * treats null as not installed.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            Context context = AudioApplication.appContext;
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * Decides whether recording should start for packageName. All of these must hold: the toggle
     * is exactly 1 (the -1 returned for a missing key counts as off), the enabled string and the
     * name are both non-empty, no different package is active, and the record state is not 1,
     * which the log marks as already recording. The last check is a substring match against the
     * joined string.
     */
    public static Boolean isPackageRecording(String packageName) {
        if (FunctionToggleUtils.getAudioFunctionToggle() != 1) {
            return Boolean.FALSE;
        }
        String enabledPackages = getEnabledPackages();
        if (!TextUtils.isEmpty(enabledPackages) && !TextUtils.isEmpty(packageName)) {
            String activePackage = PrefsHelper.getInstance().getString("curr_active_pkg");
            if (!TextUtils.isEmpty(activePackage) && !packageName.equals(activePackage)) {
                return Boolean.FALSE;
            }
            if (PrefsHelper.getInstance().getInt("curr_record_state") == 1) {
                AudioLog.debug("CommonUtils", "is recording not start again");
                return Boolean.FALSE;
            }
            return enabledPackages.contains(packageName);
        }
        return Boolean.FALSE;
    }

    /**
     * Works like isPackageRecording but is gated by the third-party remote flag and the
     * per-package remote flags instead of the active-package and record state. It reads the raw
     * preference, so a list that was never saved counts as empty and gives false.
     * getEnabledPackages would return the defaults in that case.
     */
    public static Boolean isPackageRecordEnabled(String packageName) {
        if (!CloudConfigController.isOpenThirdSummary) {
            return Boolean.FALSE;
        }
        if (FunctionToggleUtils.getAudioFunctionToggle() != 1) {
            return Boolean.FALSE;
        }
        String enabledPackages = PrefsHelper.getInstance().getString("enable_record_app");
        if (!TextUtils.isEmpty(enabledPackages) && !TextUtils.isEmpty(packageName)) {
            if (TextUtils.equals(packageName, "com.tencent.mm")) {
                if (!CloudConfigController.isOpenWeChatSummary) {
                    return Boolean.FALSE;
                }
            } else if (TextUtils.equals(packageName, "com.tencent.mobileqq")) {
                if (!CloudConfigController.isOpenQQSummary) {
                    return Boolean.FALSE;
                }
            }
            return enabledPackages.contains(packageName);
        }
        return Boolean.FALSE;
    }

    /**
     * Asks a content provider for its switch status and returns the "status" boolean. A null
     * context, a null result, a missing key or any exception gives false.
     */
    public static boolean isSummaryEnabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            Bundle result = context.getContentResolver().call("com.coloros.accessibilityassistant.subtitle.status.provider", "getAiSwitchStatus", null, null);
            if (result != null) {
                boolean status = result.getBoolean("status");
                AudioLog.debug("CommonUtils", "isSummaryEnable result= " + status);
                return status;
            }
        } catch (Exception e) {
            AudioLog.error("CommonUtils", "isSummaryEnable Exception " + e.getMessage());
        }
        return false;
    }

    /**
     * True only when the setting equals 1. A missing setting makes getInt throw
     * SettingNotFoundException, which is caught and gives false.
     */
    public static boolean isSuperPowerSaveMode(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), "super_powersave_mode_state") == 1;
        } catch (Exception e) {
            ErrorLogger.logException("isSuperPowerSaveMode Exception e : ", e, "CommonUtils");
            return false;
        }
    }

    /**
     * Sends one event whose map holds the type as a string; for example, type 3 gives {type="3"}.
     */
    public static void reportTypeEvent(String eventId, int type) {
        HashMap map = new HashMap();
        map.put("type", String.valueOf(type));
        ChattyEventTracker.trackEvent(AudioApplication.appContext, eventId, map);
    }

    /**
     * The switch is sent as "1" for on and "0" for off.
     */
    public static void reportSwitchEvent(String eventId, boolean on) {
        HashMap map = new HashMap();
        if (on) {
            map.put("switch", String.valueOf(1));
        } else {
            map.put("switch", String.valueOf(0));
        }
        ChattyEventTracker.trackEvent(AudioApplication.appContext, eventId, map);
    }

    /**
     * Uses the same "switch" encoding as reportSwitchEvent and adds the package name under
     * "package".
     */
    public static void reportPackageSwitchEvent(String eventId, String packageName, boolean on) {
        HashMap map = new HashMap();
        if (on) {
            map.put("switch", String.valueOf(1));
        } else {
            map.put("switch", String.valueOf(0));
        }
        map.put("package", packageName);
        ChattyEventTracker.trackEvent(AudioApplication.appContext, eventId, map);
    }

    /**
     * Adds or removes one package in the '#'-joined enabled string and saves the result. It starts
     * from getEnabledPackages, so a list that was never saved begins as the defaults. Presence is
     * judged with indexOf, which is a substring search.
     */
    public static void setPackageEnabled(String packageName, boolean enabled) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        String enabledPackages = getEnabledPackages();
        AudioLog.debug("CommonUtils", "putEnablePackage(): sp " + enabledPackages + "  " + packageName + " " + enabled);
        // An empty list becomes just this package when enabling and stays empty when disabling.
        if (TextUtils.isEmpty(enabledPackages)) {
            if (enabled) {
                enabledPackages = packageName;
            } else {
                enabledPackages = "";
            }
        } else {
            int indexOf = enabledPackages.indexOf(packageName);
            // Package not found: enabling appends "#" plus the name, and disabling leaves the
            // string unchanged.
            if (indexOf < 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(enabledPackages);
                if (enabled) {
                    sb.append("#" + packageName);
                } else {
                    sb.append("");
                }
                enabledPackages = sb.toString();
            } else if (enabled) {
                if (!enabledPackages.contains(packageName)) {
                    enabledPackages = enabledPackages + "#" + packageName;
                }
            } else {
                // Start of the kept rest when the package is first, else end of the kept head
                int cut;
                if (indexOf == 0) {
                    cut = packageName.length() + 1;
                } else {
                    cut = indexOf - 1;
                }
                // Removal traced on "a#b#c". Removing "a" (index 0) keeps everything from index 2,
                // giving "b#c". Removing "c" (the string ends with it) keeps everything up to
                // index 3, giving "a#b". Removing "b" (index 2) joins "a" with the rest from index
                // 3, giving "a#c".
                if (indexOf != 0) {
                    if (enabledPackages.endsWith(packageName)) {
                        enabledPackages = enabledPackages.substring(0, cut);
                    } else {
                        enabledPackages = enabledPackages.substring(0, cut) + enabledPackages.substring(packageName.length() + indexOf);
                    }
                } else if (enabledPackages.length() <= packageName.length()) {
                    enabledPackages = "";
                } else {
                    enabledPackages = enabledPackages.substring(cut);
                }
            }
        }
        AudioLog.debug("CommonUtils", "putEnablePackage(): save " + enabledPackages);
        PrefsHelper.getInstance().putString("enable_record_app", enabledPackages);
    }

    /**
     * Pushes one int setting, under the given key, to a content provider. A null context, resolver
     * or client makes this do nothing, and any exception is only logged.
     */
    public static void saveSettingToSubtitle(int value, Context context, String key) {
        if (context == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(key, value);
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                ContentProviderClient client = contentResolver.acquireContentProviderClient("com.coloros.accessibilityassistant.subtitle.status.provider");
                if (client != null) {
                    client.call("com.coloros.accessibilityassistant.subtitle.status.provider", "call_update_ai_speech_settings", null, bundle);
                    client.close();
                }
            }
        } catch (Exception e) {
            AudioLog.error("CommonUtils", "saveSettingToSubtitle Exception " + e.getMessage());
        }
    }

    /**
     * Sends the current switch states of both default packages, each as "package-1" or
     * "package-0", in a string array, using the same provider call as saveSettingToSubtitle.
     */
    public static void syncRecordSwitchesToSubtitle(Context context) {
        if (context == null) {
            return;
        }
        try {
            String[] switches = {"com.tencent.mm-" + (isPackageRecordEnabled("com.tencent.mm") ? 1 : 0), "com.tencent.mobileqq-" + (isPackageRecordEnabled("com.tencent.mobileqq") ? 1 : 0)};
            Bundle bundle = new Bundle();
            bundle.putStringArray("record_package_switch", switches);
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                ContentProviderClient client = contentResolver.acquireContentProviderClient("com.coloros.accessibilityassistant.subtitle.status.provider");
                if (client != null) {
                    client.call("com.coloros.accessibilityassistant.subtitle.status.provider", "call_update_ai_speech_settings", null, bundle);
                    client.close();
                }
            }
        } catch (Exception e) {
            AudioLog.error("CommonUtils", "saveSettingToSubtitle Exception " + e.getMessage());
        }
    }

    static {
        // Static initialisers run in source order, so defaultRecordPackages is already set here.
        // Each entry is followed by '#', and the trailing separator is then removed; an empty
        // array would leave an empty string.
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (true) {
            String[] packages = defaultRecordPackages;
            if (i >= packages.length) {
                break;
            }
            builder.append(packages[i]);
            builder.append("#");
            i++;
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        defaultRecordPackagesString = builder.toString();
    }
}
