/*
 * Holds the base type for tag properties and thin wrappers over View accessibility getters and
 * setters from API levels 28 and 30. Each TagProperty subclass fixes its key, value class, change
 * type and minimum SDK, and its get and set methods call these wrappers for the platform work.
 */
package view.tags;

import android.view.View;

/**
 * The accessibility properties that the tag properties of this package read and write on a view.
 */
public final class ViewSupport {
    /**
     * Subclasses pass their fixed key, value class, change type and minSdk to this constructor.
     * They implement the three abstract methods by casting values to that class.
     */
    public abstract static class TagProperty {
        public final int key;
        public final Class<?> type;
        public final int changeType;
        public final int minSdk;

        public TagProperty(int key, Class<?> type, int changeType, int minSdk) {
            this.key = key;
            this.type = type;
            this.changeType = changeType;
            this.minSdk = minSdk;
        }

        public abstract Object getValue(View view);

        public abstract void setValue(View view, Object value);

        public abstract boolean isDifferent(Object oldValue, Object newValue);

        /** A null Boolean counts as false. */
        public static boolean booleansEqual(Boolean a, Boolean b) {
            // For example, (null, FALSE) gives true and (null, TRUE) gives false.
            return (a != null && a) == (b != null && b);
        }
    }

    public static final class Api28Impl {
        public static Boolean isScreenReaderFocusable(View view) {
            return view.isScreenReaderFocusable();
        }

        public static void setScreenReaderFocusable(View view, Boolean flag) {
            // A null flag is set as false, because the platform setter takes a primitive.
            view.setScreenReaderFocusable(flag != null && flag);
        }

        public static CharSequence getAccessibilityPaneTitle(View view) {
            return view.getAccessibilityPaneTitle();
        }

        public static void setAccessibilityPaneTitle(View view, CharSequence text) {
            view.setAccessibilityPaneTitle(text);
        }
    }

    public static final class Api30Impl {
        public static CharSequence getStateDescription(View view) {
            return view.getStateDescription();
        }

        public static void setStateDescription(View view, CharSequence text) {
            view.setStateDescription(text);
        }
    }
}
