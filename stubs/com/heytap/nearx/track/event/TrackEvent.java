// Stand-in for a second tracking SDK's event base class (TrackEvent): an event id with its data,
// committed to a module's TrackContext.
package com.heytap.nearx.track.event;

import com.heytap.nearx.track.TrackContext;

public abstract class TrackEvent<T extends TrackEvent<T>> {
    private final String eventId;
    private final String data;

    protected TrackEvent(String eventId, String data) {
        this.eventId = eventId;
        this.data = data;
    }

    public void commit(TrackContext context) {
        context.commit(eventId, data);
    }
}
