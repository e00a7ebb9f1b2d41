/*
 * Buffers pending usage events in a map. On reportEvents, each event becomes an event log carrying
 * app id, tag, event id and count, and is sent through the shared sender. The buffer is then
 * reset.
 */
package track.stats;

import android.content.Context;
import android.os.Handler;
import android.util.ArrayMap;

import java.util.Iterator;

public final class EventReporter {
    public final ArrayMap events = new ArrayMap();
    public int eventCount;

    public static final class EventReporterHolder {
        public static final EventReporter instance = new EventReporter();
    }

    public static final class PendingEvent {
        public final String appId;
        public final String eventId;
        public final String logTag;
        public int times;

        public PendingEvent(String appId, String logTag, String eventId) {
            this.appId = appId;
            this.logTag = logTag;
            this.eventId = eventId;
        }
    }

    public final void reportEvents(Context context) {
        Iterator it = this.events.values().iterator();
        while (it.hasNext()) {
            PendingEvent pendingEvent = (PendingEvent) it.next();
            tracklog.EventLog eventLog = new tracklog.EventLog(context, 0);
            ArrayMap params = new ArrayMap();
            // String.valueOf turns a null appId into the text "null" rather than failing.
            params.put("app_id", String.valueOf(pendingEvent.appId));
            params.put("log_tag", pendingEvent.logTag);
            params.put("event_id", pendingEvent.eventId);
            // The count is sent as decimal text, for example 3 becomes "3".
            params.put("times", String.valueOf(pendingEvent.times));
            eventLog.addParams(params);
            sender.EventSender.EventSenderHolder.instance.send(context, eventLog);
        }
        // The buffer is reset only after every event is sent. If send throws, the events and count
        // stay for a later flush.
        this.eventCount = 0;
        this.events.clear();
        TrackThread trackThread = TrackThread.TrackThreadHolder.instance;
        // This locks the same monitor that onLooperPrepared holds, so the handler check cannot
        // race with the handover of delayed tasks. Message id 1 is cancelled on the live handler,
        // or the still-buffered task under key 1 is dropped.
        synchronized (trackThread) {
            Handler handler = trackThread.handler;
            if (handler != null) {
                handler.removeMessages(1);
            } else {
                trackThread.delayedTasks.remove(1);
            }
        }
    }
}
