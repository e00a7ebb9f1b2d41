package app.settings;

import androidx.preference.Preference;

import com.coui.appcompat.preference.COUIPreferenceCategory;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * Mode 0 takes entries from switchCache, any other mode from jumpCache. Excluded keys return
 * false; others are passed to appCategory and return true.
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
                COUIPreferenceCategory appCategory = fragment.appCategory;
                appCategory.R(fragment.switchCache.get(str));
                Preference.c_2 listener = appCategory.I;
                if (listener != null) {
                    androidx.preference.c_2 adapter = (androidx.preference.c_2) listener;
                    // Removing the pending runnable before posting it again leaves at most one
                    // queued, however many keys pass in a batch.
                    adapter.e.removeCallbacks(adapter.f);
                    adapter.e.post(adapter.f);
                }
                return true;
            default:
                String str2 = (String) o;
                if (excludedKeys.contains(str2)) {
                    return false;
                }
                COUIPreferenceCategory appCategory2 = fragment.appCategory;
                appCategory2.R(fragment.jumpCache.get(str2));
                Preference.c_2 listener2 = appCategory2.I;
                if (listener2 != null) {
                    androidx.preference.c_2 adapter2 = (androidx.preference.c_2) listener2;
                    adapter2.e.removeCallbacks(adapter2.f);
                    adapter2.e.post(adapter2.f);
                }
                return true;
        }
    }
}
