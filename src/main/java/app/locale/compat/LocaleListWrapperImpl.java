/*
 * Adapts an android.os.LocaleList to LocaleListWrapper by forwarding each call to the held list.
 * unwrap hands back that same list, and equals compares the other wrapper's unwrapped list with
 * this one.
 */
package app.locale.compat;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListWrapperImpl implements LocaleListWrapper {
    public final LocaleList list;

    public LocaleListWrapperImpl(LocaleList list) {
        this.list = list;
    }

    @Override
    public boolean equals(Object other) {
        // Unwraps the other wrapper first, so two wrappers over equal LocaleLists are equal and
        // hashCode stays consistent with that.
        other = ((LocaleListWrapper) other).unwrap();
        return list.equals(other);
    }

    @Override
    public Locale get(int index) {
        return list.get(index);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public String toLanguageTags() {
        return list.toLanguageTags();
    }

    @Override
    public String toString() {
        return list.toString();
    }


    @Override
    public Object unwrap() {
        // Returns the held list itself, which equals relies on when comparing.
        return list;
    }
}
