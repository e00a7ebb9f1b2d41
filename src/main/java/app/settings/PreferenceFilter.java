package app.settings;

import androidx.preference.Preference;

import com.coui.appcompat.preference.COUIPreferenceCategory;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * Mode 0 takes entries from viewCachSwitch, any other mode from viewCacheJump. Excluded keys
 * return false; others are removed from mAppCategory and return true.
 */
public final class PreferenceFilter implements Predicate {
    public final int mode;
    public final SupportAppsFragment fragment;
    public final ArrayList excludedKeys;

    public PreferenceFilter(SupportAppsFragment fragment, ArrayList excludedKeys, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.excludedKeys = excludedKeys;
    }

    @Override
    public final boolean test(Object o) {
        switch (this.mode) {
            case 0:
                String str = (String) o;
                if (excludedKeys.contains(str)) {
                    return false;
                }
                COUIPreferenceCategory appCategory = fragment.mAppCategory;
                // Removing the preference also schedules one refresh of the list, however many
                // keys pass in a batch.
                appCategory.removePreference(fragment.viewCachSwitch.get(str));
                return true;
            default:
                String str2 = (String) o;
                if (excludedKeys.contains(str2)) {
                    return false;
                }
                COUIPreferenceCategory appCategory2 = fragment.mAppCategory;
                appCategory2.removePreference(fragment.viewCacheJump.get(str2));
                return true;
        }
    }
}
