// Stand-in for the Epona SDK's logger (logging.EponaLog).
package logging;

import android.util.Log;

public final class EponaLog {
    private EponaLog() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void log(String tag, String format, Object[] args) {
        Log.d(tag, String.format(format, args));
    }
}
