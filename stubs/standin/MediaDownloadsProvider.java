// Stand-in for the system media store's Downloads collection (content://media/external/downloads),
// the provider of another program. Rows live in an in-memory SQLite table. Like the system store,
// it gives a display name without an extension the one of its MIME type, makes a taken name unique
// with " (n)", and keeps the file in the public Downloads folder. Registered by StandIns.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class MediaDownloadsProvider extends ContentProvider {
    public static final String AUTHORITY = MediaStore.AUTHORITY;
    private static final String TABLE = "downloads";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_display_name TEXT, mime_type TEXT, _data TEXT)");
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String mimeType = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        String suffix = extension == null ? "" : "." + extension;
        String base = extension != null && name.endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : name;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File file = new File(dir, base + suffix);
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, base + " (" + n + ")" + suffix);
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, row));
    }

    /**
     * The URI is not read, so an item URI matches every row that the selection lets through; the
     * system media store limits an item URI to its one row.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * As in query, the id in an item URI is not read here, so the selection alone picks the rows
     * and files deleted.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = db.query(TABLE, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = db.query(TABLE, new String[]{MediaStore.MediaColumns.DATA}, "_id = ?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * Always null in this stub, unlike the system media store, which gives an item's MIME type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }
}
