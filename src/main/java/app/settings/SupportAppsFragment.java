/*
 * Shows a settings page that lists apps, each as a switch or as a jump entry. On resume, when
 * CloudConfigController.isOpenThirdSummary is set, LoadAppsTask works in the background. It builds
 * AppEntry objects from the first two CommonUtils.defaultRecordPackages and the '#'-separated
 * enabled-package string, then passes them through CommonUtils.updateRecordAppList. onPostExecute
 * runs on the main thread, compares the result with mAppList and updates the preferences under
 * mAppCategory, reusing ones cached by package name in two maps. setupPreferences must have run
 * first, since it assigns mAppCategory.
 */
package app.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.coui.appcompat.preference.COUIJumpPreference;
import com.coui.appcompat.preference.COUIPreferenceCategory;
import com.coui.appcompat.preference.COUISwitchPreference;
import com.oplus.audiomonitor.R;

import app.config.CloudConfigController;
import app.audio.util.AudioLog;
import app.audio.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SupportAppsFragment extends BasePreferenceFragment {
    private static final String TAG = "SupportAppsFragment";
    /**
     * Must match the category key in R.xml.support_apps_fragment, or findPreference returns null
     * and onPostExecute fails on mAppCategory.
     */
    private static final String KEY_APP_CATEGORY = "key_application_category";
    public COUIPreferenceCategory mAppCategory;
    /**
     * Serves both as the task's mode and as the value that i0 and d0 are reset to.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Holds the last list shown. onPostExecute replaces its contents in place and uses it to
     * detect an unchanged result.
     */
    public List<AppEntry> mAppList;
    /**
     * 缓存三方录音App录音开关的设置项
     */
    public final ConcurrentHashMap<String, COUISwitchPreference> viewCachSwitch = new ConcurrentHashMap<>(2);

    /**
     * 缓存“三方应用兼容性指导”的设置项
     */
    public final ConcurrentHashMap<String, COUIJumpPreference> viewCacheJump = new ConcurrentHashMap<>(2);

    @Override
    public final int getTitleResId() {
        return R.string.settings_app_control;
    }

    @Override
    public final void onResume() {
        AudioLog.debug(TAG, "onResume() ");
        // The list is loaded only when CloudConfigController.isOpenThirdSummary is set.
        // Otherwise the shown preferences stay as they are.
        if (CloudConfigController.isOpenThirdSummary) {
            // Each resume while the flag is set starts a new task. Its result reaches
            // onPostExecute on the main thread.
            new LoadAppsTask().execute();
        }
        super.onResume();
    }

    @Override
    public final void onStop() {
        AudioLog.debug(TAG, "onStop() ");
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        AudioLog.debug(TAG, "onDestroy() ");
        super.onDestroy();
    }

    @Override
    public final View setupPreferences(View view, Bundle savedInstanceState) {
        // Must run before any LoadAppsTask finishes, because onPostExecute calls mAppCategory
        // without a null check.
        addPreferencesFromResource(R.xml.support_apps_fragment);
        mAppCategory = (COUIPreferenceCategory) findPreference(KEY_APP_CATEGORY);

        return view;
    }

    /**
     * This is an inner, non-static class, so it reads and writes the fragment's fields and holds
     * the fragment until it finishes.
     */
    public final class LoadAppsTask extends AsyncTask<Void, Void, List<AppEntry>> {

        public final int mode;

        public LoadAppsTask() {
            mode = DEFAULT_INDEX;
        }

        @Override
        public final List<AppEntry> doInBackground(Void... params) {
            AudioLog.debug(TAG, "doInBackground: " + mode);
            List<AppEntry> list;
            if (2 == mode) {
                ArrayList<AppEntry> appList = new ArrayList<>();
                String[] packages = CommonUtils.defaultRecordPackages;
                // Only the first two defaultRecordPackages are read. The array needs at least two
                // items or this throws ArrayIndexOutOfBoundsException.
                for (int i = 0; i < 2; i++) {
                    appList.add(new AppEntry(packages[i], true));
                }
                AudioLog.debug("CommonUtils", "disEnableAllApp getInstalledApp(): " + appList);
                list = CommonUtils.updateRecordAppList(appList);
            } else {
                // Example: the enabled string a#c with default packages [a, b, ...] gives
                // AppEntry(a, true) and AppEntry(b, false). An empty string splits into one empty
                // item that matches nothing, so every entry is unchecked.
                String enabledPackages = CommonUtils.getEnabledPackages();
                AudioLog.debug("CommonUtils", "getEnablePackages(): " + enabledPackages);
                ArrayList<AppEntry> appList = new ArrayList<>();
                String[] enabledArray = enabledPackages.split("#");
                String[] packages = CommonUtils.defaultRecordPackages;
                // As in the loop above, only indexes 0 and 1 of defaultRecordPackages are read.
                for (int i = 0; i < 2; i++) {
                    String packageName = packages[i];
                    boolean found = false;
                    if (enabledArray != null) {
                        for (String enabledName : enabledArray) {
                            if (packageName.equals(enabledName)) {
                                appList.add(new AppEntry(packageName, true));
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        appList.add(new AppEntry(packageName, false));
                    }
                }
                AudioLog.debug("CommonUtils", "getInstalledApp(): " + appList);
                // Entries made here leave enabled false and appName null. onPostExecute reads
                // those fields from whatever updateRecordAppList returns, which may be null.
                list = CommonUtils.updateRecordAppList(appList);
            }
            return list;
        }

        @Override
        public final void onPostExecute(List<AppEntry> list) {
            // A null result leaves mAppList and the preferences untouched.
            if (list == null) {
                AudioLog.debug(TAG, "onPostExecute list is null , return ");
                return;
            }
            AudioLog.debug(TAG, "onPostExecute: " + list.size());
            AudioLog.debug("CommonUtils", "showAppList(): sp " + CommonUtils.getEnabledPackages());
            // This flag is set only by the comparison below. When the sizes differ or either list
            // is empty, it stays false, so the category is not cleared and cached preferences are
            // updated in place.
            boolean mDataChanged = false;
            // Rebuilding is skipped when the new list has the same size and each entry equals one
            // in mAppList. AppEntry.equals compares package, checked and enabled. A new appName or
            // iconResId alone therefore does not refresh, and a reordered list counts as the
            // same. An empty new list never takes this shortcut.
            if (!list.isEmpty() && mAppList != null && !mAppList.isEmpty() && list.size() == mAppList.size()) {
                for (int i = 0; i < list.size(); i++) {
                    if (!mAppList.contains(list.get(i))) {
                        mDataChanged = true;
                        break;
                    }
                }
                if (!mDataChanged) {
                    AudioLog.debug(TAG, "onPostExecute: list is same not initAppList");
                    return;
                }
            }
            // mAppList keeps its own list of the entries rather than the list object the task
            // returned.
            if (null == mAppList) {
                mAppList = new ArrayList<>(list);
            } else {
                mAppList.clear();
                mAppList.addAll(list);
            }
            AudioLog.debug(TAG, "initAppList: " + mAppList.size() + " viewCachSwitch.size:" + viewCachSwitch.size()
                    + " viewCacheJump.size:" + viewCacheJump.size());
            // An empty result clears both caches together with removeAll(). The next non-empty result then
            // builds new preferences instead of reusing old ones.
            if (mAppList == null || mAppList.isEmpty()) {
                if (mAppCategory.getPreferenceCount() > 0) {
                    mAppCategory.removeAll();
                    viewCachSwitch.clear();
                    viewCacheJump.clear();
                }
            } else {
                // Example: two entries are shown, and in the new pair one checked flag has
                // flipped. contains then fails, so every preference is removed and rebuilt, which
                // also drops listeners bound to the old entries.
                if (mDataChanged) {
                    if (mAppCategory.getPreferenceCount() > 0) {
                        mAppCategory.removeAll();
                        viewCachSwitch.clear();
                        viewCacheJump.clear();
                    }
                }
                ArrayList<String> packList = new ArrayList<>();
                for (AppEntry data : mAppList) {
                    boolean enabled = data.enabled;
                    String packageName = data.packageName;
                    if (enabled) {
                        // Entries with enabled true get a switch and the others a jump preference.
                        // Each kind has its own cache keyed by package name.
                        COUISwitchPreference sw = viewCachSwitch.get(packageName);
                        // When getActivity() returns null, no preference is created or updated. The package
                        // is still added to packList, so its cache key is not pruned.
                        if (getActivity() != null) {
                            boolean checked = data.checked;
                            if (sw == null) {
                                COUISwitchPreference pref = new COUISwitchPreference(getActivity(), null);
                                pref.setTitle(data.appName);
                                pref.setChecked(checked);
                                int resId = data.iconResId;
                                pref.setIcon(resId);
                                // notifyChanged() runs only when i0 actually changes from nonzero to
                                // DEFAULT_INDEX.
                                if (pref.i0 != 0) {
                                    pref.i0 = DEFAULT_INDEX;
                                    pref.notifyChanged();
                                }
                                mAppCategory.addPreference(pref);
                                // The listener holds the AppEntry given at creation. The reuse
                                // branch below updates the title, state and icon but keeps this
                                // listener and its entry.
                                pref.setOnPreferenceChangeListener(new AppSwitchChangeListener(SupportAppsFragment.this, data));
                                viewCachSwitch.put(packageName, pref);
                            } else {
                                sw.setTitle(data.appName);
                                sw.setChecked(checked);
                                int resId = data.iconResId;
                                sw.setIcon(resId);
                                if (sw.i0 != 0) {
                                    sw.i0 = DEFAULT_INDEX;
                                    sw.notifyChanged();
                                }
                            }
                        }
                    } else {
                        COUIJumpPreference jump = viewCacheJump.get(packageName);
                        if (getActivity() != null) {
                            if (jump == null) {
                                COUIJumpPreference pref = new COUIJumpPreference(getActivity(), null);
                                pref.setTitle(data.appName);
                                int resId = data.iconResId;
                                pref.setIcon(resId);
                                if (pref.d0 != 0) {
                                    pref.d0 = DEFAULT_INDEX;
                                    pref.notifyChanged();
                                }
                                // The custom right-hand widget layout is set on new jump
                                // preferences and again on reused ones.
                                pref.setWidgetLayoutResource(R.layout.custom_jump_right_layout);
                                mAppCategory.addPreference(pref);
                                pref.setOnPreferenceClickListener(new AppClickListener(SupportAppsFragment.this, data));
                                viewCacheJump.put(packageName, pref);
                            } else {
                                jump.setTitle(data.appName);
                                int resId = data.iconResId;
                                jump.setIcon(resId);
                                if (jump.d0 != 0) {
                                    jump.d0 = DEFAULT_INDEX;
                                    jump.notifyChanged();
                                }
                                jump.setWidgetLayoutResource(R.layout.custom_jump_right_layout);
                            }
                        }
                    }
                    // packList ends up holding every package of mAppList in order, and it drives
                    // the pruning below.
                    packList.add(packageName);
                }
                // Pruning runs only when a cache holds more keys than packList has packages.
                // removeIf drops each key the PreferenceFilter accepts, and the filter gets
                // packList with 0 for the switch cache or 1 for the jump cache. Example: switch
                // keys {a, b, c} against packList [a, b] trigger it, but two keys with one stale
                // do not.
                if (viewCachSwitch.size() > packList.size()) {
                    viewCachSwitch.keySet().removeIf(new PreferenceFilter(SupportAppsFragment.this, packList, 0));
                }
                if (viewCacheJump.size() > packList.size()) {
                    viewCacheJump.keySet().removeIf(new PreferenceFilter(SupportAppsFragment.this, packList, 1));
                }
            }
        }

    }
}
