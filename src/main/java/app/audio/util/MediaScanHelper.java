package app.audio.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.ArrayList;

public final class MediaScanHelper {
    public static volatile MediaScanHelper instance;

    public final Object lock = new Object();
    public final ArrayList<String> pendingFileList = new ArrayList<>();

    public final void scanPendingFiles(Context context) {
        if (pendingFileList != null && pendingFileList.size() > 0) {
            String[] paths = new String[pendingFileList.size()];
            pendingFileList.toArray(paths);
            String[] mimeTypes = {"audio/*"};
            if (context != null) {
                try {
                    if (paths.length > 0) {
                        MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
                    }
                } catch (Exception e) {
                    // Scan failures are ignored
                }
            }
        }
        // The list is cleared even when the context is null or the scan throws, so those paths are
        // dropped and not retried.
        pendingFileList.clear();
    }
}
