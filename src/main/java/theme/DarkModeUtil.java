/*
 * Masking uiMode keeps only the night bits, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
 * give false.
 */
package theme;

import android.content.Context;
import android.content.res.Configuration;

public final class DarkModeUtil {
    private DarkModeUtil() {
    }

    public static boolean isDarkMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
