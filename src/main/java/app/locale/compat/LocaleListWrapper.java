package app.locale.compat;

import java.util.Locale;

/**
 * Hides the platform locale-list type; unwrap gives back the underlying object.
 */
public interface LocaleListWrapper {

    /**
     * Returns the platform LocaleList.
     */
    Object unwrap();

    /**
     * Returns the compatible language tags.
     */
    String toLanguageTags();

    /**
     * Returns a Locale at the given index.
     */
    Locale get(int index);

    /**
     * Returns whether this is an empty LocaleList.
     */
    boolean isEmpty();

    /**
     * Returns the number of Locales in this list.
     */
    int size();
}
