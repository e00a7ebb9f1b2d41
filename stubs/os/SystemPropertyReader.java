// Part of the os.OsVersion / system.SystemPropertyProvider stand-ins: reads an int system
// property through the hidden android.os.SystemProperties, with a default when it is not there.
package os;

import java.lang.reflect.Method;

public final class SystemPropertyReader {
    private SystemPropertyReader() {
    }

    public static int getInt(String key, int def) {
        try {
            Method getInt = Class.forName("android.os.SystemProperties")
                    .getMethod("getInt", String.class, int.class);
            return (Integer) getInt.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
