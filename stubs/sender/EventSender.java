// Stand-in for the tracking SDK's sender (sender.EventSender), which hands each event to the
// system's statistics store. It logs the event, keeps it in `sent` so a run or a test can see what
// went out, and writes it into the system tracking store (the provider at AtomDelegateUris) the
// way the SDK's LogWriteTask does.
package sender;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.track.event.LogWriteTask;
import tracklog.EventLog;

public final class EventSender {
    public final List<EventLog> sent = new ArrayList<>();

    public static final class EventSenderHolder {
        public static final EventSender instance = new EventSender();
    }

    public void send(Context context, EventLog eventLog) {
        Log.i(Constants.TAG, "send logTag=" + eventLog.logTag + " eventID=" + eventLog.eventId + " logMap=" + eventLog.logMap);
        synchronized (sent) {
            sent.add(eventLog);
        }
        new LogWriteTask(eventLog, 1).run();
    }
}
