// Stand-in for the maker's storage paths (com.oplus.os.OplusUsbEnvironment): the internal shared
// storage is the primary external storage directory.
package com.oplus.os;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class OplusUsbEnvironment {
    private OplusUsbEnvironment() {
    }

    public static File getInternalSdDirectory(Context context) {
        return Environment.getExternalStorageDirectory();
    }
}
