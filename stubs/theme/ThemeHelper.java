// Stand-in for the UI kit's theme overlay (theme.ThemeHelper): the name of the overlay in use and
// an applier that puts it on a context's theme. This build has no kit overlay, so the name is ""
// and the applier leaves the theme as it is.
package theme;

import android.content.Context;

public final class ThemeHelper {
    public static String themeName = "";

    private ThemeHelper() {
    }

    public static final class Applier {
        public static final Applier instance = new Applier();

        public void applyTo(Context context) {
            int overlay = context.getResources().getIdentifier(themeName, "style", context.getPackageName());
            if (overlay != 0) {
                context.getTheme().applyStyle(overlay, true);
            }
        }
    }
}
