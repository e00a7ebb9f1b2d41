/*
 * Holds a mutable, unsynchronized, string-keyed map of arbitrary values.
 */
package app.ai.config;

import java.util.HashMap;

/**
 * The extras map that the config bundles carry in their parcels.
 */
public final class ConfigExtras {
    public final HashMap<String, Object> values = new HashMap<>();
}
