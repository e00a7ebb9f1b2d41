/*
 * Wraps a platform LocaleList behind the LocaleListWrapper interface, and equality, hashing and
 * text all pass through to that wrapper. forLanguageTags splits a comma-separated string, parses
 * each tag with LocaleHelper and builds the list through Api24Impl.create. A null or empty string
 * gets the shared EMPTY instance. LocaleHelper.isSameLocale compares two locales loosely: by
 * language, then by pseudo locale, then by likely script or country. Api24Impl only forwards to
 * the static methods and constructor of LocaleList.
 */
package app.locale.compat;

import android.os.LocaleList;

import java.util.Locale;

import androidx.core.text.ICUCompat;

public final class LocaleListCompat {
    /**
     * Built from an Api24Impl.create call with no locales, so it holds an empty list; it is
     * returned for every null or empty input, so those callers all share this one object.
     */
    public static final LocaleListCompat EMPTY = new LocaleListCompat(new LocaleListWrapperImpl(Api24Impl.create()));
    public final LocaleListWrapper impl;

    public LocaleListCompat(LocaleListWrapperImpl wrapper) {
        this.impl = wrapper;
    }

    /**
     * Returns a new LocaleListCompat from the given list of comma-separated language tags.
     */
    public static LocaleListCompat forLanguageTags(String str) {
        if (str != null && !str.isEmpty()) {
            // The -1 limit keeps trailing empty pieces, so a trailing comma still adds one more
            // element to parse; "en-US,fr" gives two tags in that order.
            final String[] tags = str.split(",", -1);
            final int count = tags.length;
            Locale[] locales = new Locale[count];

            for (int index = 0; index < count; index++) {
                locales[index] = LocaleHelper.parseLanguageTag(tags[index]);
            }
            // The Locale array keeps the tag order. A repeated locale makes the LocaleList
            // constructor throw IllegalArgumentException.
            LocaleList list = Api24Impl.create(locales);

            return new LocaleListCompat(new LocaleListWrapperImpl(list));
        }
        return EMPTY;
    }

    @Override
    public boolean equals(Object other) {
        // Also false for null, since instanceof never matches null.
        if (!(other instanceof LocaleListCompat)) {
            return false;
        }
        LocaleListWrapper otherImpl = ((LocaleListCompat) other).impl;
        // Delegates to the wrapper, which compares the two unwrapped platform lists.
        return impl.equals(otherImpl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    @Override
    public String toString() {
        return impl.toString();
    }

    public static final class LocaleHelper {

        public static final Locale[] PSEUDO_LOCALES =
                new Locale[]{new Locale("en", "XA"), new Locale("ar", "XB")};

        /**
         * Returns a new Locale from the given language tag.
         */
        public static Locale parseLanguageTag(String languageTag) {
            return java.util.Locale.forLanguageTag(languageTag);
        }


        /**
         * Compares the language, then the likely script, or the country when no script is known.
         */
        public static boolean isSameLocale(Locale first, Locale second) {
            // Equal locales match at once, pseudo locales included.
            if (first.equals(second)) {
                return true;
            }
            if (!first.getLanguage().equals(second.getLanguage())) {
                return false;
            }
            // A pseudo locale only matches itself.
            Locale[] pseudoLocales = PSEUDO_LOCALES;
            int length = pseudoLocales.length;
            int i = 0;
            // i is reused as a flag: it ends as 1 if first is one of PSEUDO_LOCALES, else 0.
            while (true) {
                if (i >= length) {
                    i = 0;
                    break;
                }
                if (pseudoLocales[i].equals(first)) {
                    i = 1;
                    break;
                }
                i++;
            }
            // If first is a pseudo locale it falls through to return false, since it already
            // failed the equals check above.
            if (i == 0) {
                length = pseudoLocales.length;
                i = 0;
                while (true) {
                    if (i >= length) {
                        i = 0;
                        break;
                    }
                    if (pseudoLocales[i].equals(second)) {
                        i = 1;
                        break;
                    }
                    i++;
                }
                // A pseudo second against a normal first with the same language never matches.
                if (i != 0) {
                    return false;
                }
                final String script = ICUCompat.maximizeAndGetScript(first);
                if (script.isEmpty()) {
                    final String country = first.getCountry();
                    // With no likely script, a first locale without a country matches any country
                    // of second. Otherwise the countries must be equal, so en-US against en-GB
                    // fails here.
                    return country.isEmpty() || country.equals(second.getCountry());
                } else {
                    // When a script is known it alone decides, so en-US and en-GB both resolve to
                    // the same likely script and match.
                    return script.equals(ICUCompat.maximizeAndGetScript(second));
                }
            }
            return false;
        }
    }

    /**
     * Thin static forwarders to android.os.LocaleList.
     */
    public static final class Api24Impl {

        /**
         * Returns the adjusted default locale list.
         */
        public static LocaleList getAdjustedDefault() {
            return LocaleList.getAdjustedDefault();
        }

        /**
         * Returns the default locale list without adjustment.
         */
        public static LocaleList getDefault() {
            return LocaleList.getDefault();
        }

        /**
         * Returns a new LocaleList from the given list of Locales.
         */
        public static LocaleList create(Locale... list) {
            return new LocaleList(list);
        }
    }
}
