// Stand-in for the maker's system-property accessor (system.SystemPropertyProvider): the version
// code of the maker's OS, 0 on a device without it (PermissionUtils then opens the plain app page).
package system;

import os.SystemPropertyReader;

public final class SystemPropertyProvider {
    private SystemPropertyProvider() {
    }

    public static Object get() {
        return SystemPropertyReader.getInt("ro.build.version.os_code", 0);
    }
}
