// Stand-in for a second tracking SDK's per-module context (TrackContext): one context per module
// id, which logs and keeps the events committed to it.
package com.heytap.nearx.track;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class TrackContext {
    private static final ConcurrentHashMap<Long, TrackContext> CONTEXTS = new ConcurrentHashMap<>();

    public final long moduleId;
    public final List<String> committed = new ArrayList<>();

    private TrackContext(long moduleId) {
        this.moduleId = moduleId;
    }

    public static TrackContext get(long moduleId) {
        return CONTEXTS.computeIfAbsent(moduleId, TrackContext::new);
    }

    public synchronized void commit(String eventId, String data) {
        Log.i("TrackContext", "module " + moduleId + " event " + eventId + ": " + data);
        committed.add(eventId + ":" + data);
    }
}
