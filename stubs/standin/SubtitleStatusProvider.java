// Stand-in for the system assistant's subtitle status provider (another app): it keeps the
// call-summary settings the app sends it and answers whether its AI switch is on.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class SubtitleStatusProvider extends ContentProvider {
    public static final String AUTHORITY = "com.coloros.accessibilityassistant.subtitle.status.provider";
    /** Everything the app has sent with call_update_ai_speech_settings, the latest value per key. */
    public final Bundle settings = new Bundle();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("call_update_ai_speech_settings".equals(method)) {
            if (extras != null) {
                settings.putAll(extras);
            }
            return null;
        }
        if ("getAiSwitchStatus".equals(method)) {
            Bundle result = new Bundle();
            result.putBoolean("status", settings.getInt("ai_speech_auto_switch", 0) == 1);
            return result;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
