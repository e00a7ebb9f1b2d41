/*
 * Looks up the tracking library's context for a fixed numeric key and wraps a string payload in an
 * event with a fixed event id. commitEvent commits that event against the same context, so callers
 * build an event with of() and then call commitEvent().
 */
package sdk.tracking;

import com.heytap.nearx.track.TrackContext;
import com.heytap.nearx.track.event.TrackEvent;

public final class TrackContextProvider {

    public static TrackContext getTrackContext() {
        return getDefaultTrackContext();
    }

    public static TrackContext getDefaultTrackContext() {
        return TrackContext.get(20246L);
    }


    public static final class StringTrackEvent extends TrackEvent<StringTrackEvent> {

        public StringTrackEvent(String data) {
            super("10010", data);
        }

        public static StringTrackEvent of(String data) {
            return new StringTrackEvent(data);
        }

        public final void commitEvent() {
            commit(TrackContextProvider.getTrackContext());
        }

    }
}
