package app.detector;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class PackageAliasRegistry {
    public static final HashMap aliases = new HashMap();

    static {
        aliases.put("package::detector_version", new String[] {"package::detector_usage"});
    }

    /**
     * Copies each non-null source value under all of its alias keys, changing the map in place.
     */
    public static void copyAliasedValues(Map<String, Object> map) {
        HashMap hashMap = aliases;
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            Object obj = map.get(entry.getKey());
            // A source key that is absent or null adds nothing.
            if (obj != null) {
                for (String str : (String[]) entry.getValue()) {
                    map.put(str, obj);
                }
            }
        }
    }
}
