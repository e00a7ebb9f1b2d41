/*
 * Copies, in place, each registered key's value in a map to all of that key's alias keys.
 */
package app.detector;

import java.util.HashMap;
import java.util.Map;

public final class PackageAliasRegistry {
    public static final HashMap<String, String[]> aliases = new HashMap<>();

    static {
        aliases.put("package::detector_version", new String[] {"package::detector_usage"});
    }

    public static void copyAliasedValues(Map<String, Object> map) {
        for (Map.Entry<String, String[]> entry : aliases.entrySet()) {
            Object value = map.get(entry.getKey());
            // Absent keys and null values are skipped, leaving alias entries as they were.
            // Otherwise existing alias entries are overwritten.
            if (value != null) {
                for (String alias : entry.getValue()) {
                    map.put(alias, value);
                }
            }
        }
    }
}
