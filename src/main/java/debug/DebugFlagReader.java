/*
 * Calls SystemProperties.getBoolean through reflection with a default of false, so an unset
 * property reads as false. Any reflective failure, such as a missing class or method, is rethrown
 * as DebugException carrying the original cause.
 */
package debug;

import java.lang.reflect.Method;

import errors.DebugException;

/**
 * Reads the debug-log switch, the system property "debug.audiomonitor.log".
 */
public final class DebugFlagReader {
    private DebugFlagReader() {
    }

    public static boolean isDebugEnabled() throws DebugException {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method getBoolean = properties.getMethod("getBoolean", String.class, boolean.class);
            return (Boolean) getBoolean.invoke(null, "debug.audiomonitor.log", false);
        } catch (Exception e) {
            throw new DebugException(e);
        }
    }
}
