// Stand-in for the system's tracking store, the provider of another program at
// content://com.oplus.atom.db_sys/atom_delegate (AtomDelegateUris). It keeps the inserted event
// rows in memory and returns them from query. Registered by StandIns.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class TrackStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "com.oplus.atom.db_sys";
    private static final String[] COLUMNS = {"_id", "appId", "appPackage", "logTag", "eventID", "logMap"};

    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int i = 0; i < rows.size(); i++) {
            ContentValues row = rows.get(i);
            cursor.addRow(new Object[]{i + 1, row.get("appId"), row.get("appPackage"), row.get("logTag"), row.get("eventID"), row.get("logMap")});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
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
