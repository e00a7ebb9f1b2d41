/*
 * Aggregates rate-limited events in the reporter. Events share one PendingEvent per group, tag and
 * event id, whose times counter grows on each run, while eventCount totals every counted event.
 * When the total reaches 1, the flush goes to the track thread's handler as message 1, or is
 * parked in delayedTasks under key 1 if the handler does not exist yet.
 */
package dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import store.MessageStore;
import track.stats.EventReporter;
import track.stats.TrackThread;
import tracklog.EventLog;

/**
 * Runs on the track thread. Kind 2 counts an event that was over the rate limit in the reporter;
 * the first one counted schedules the reporter's summary (message 1, five minutes later).
 */
public final class EventDispatchTask implements Runnable {
    public final EventReporter reporter;
    public final Context context;
    public final EventLog eventLog;
    public final int kind;

    public EventDispatchTask(EventReporter reporter, Context context, EventLog eventLog, int kind) {
        this.reporter = reporter;
        this.context = context;
        this.eventLog = eventLog;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Every other kind does nothing.
        if (kind != 2) {
            return;
        }
        // Example: group 3, tag "ui" and event id 7 give the key "3_ui_7".
        String key = eventLog.group + "_" + eventLog.logTag + "_" + eventLog.eventId;
        EventReporter.PendingEvent pendingEvent = (EventReporter.PendingEvent) reporter.events.get(key);
        if (pendingEvent == null) {
            pendingEvent = new EventReporter.PendingEvent(MessageStore.readAppCode(context), eventLog.logTag, eventLog.eventId);
            reporter.events.put(key, pendingEvent);
        }
        pendingEvent.times++;
        reporter.eventCount++;
        // Only the count that takes eventCount from 0 to 1 schedules a flush; later events join
        // the flush already pending.
        if (reporter.eventCount == 1) {
            Runnable flush = () -> reporter.reportEvents(context);
            TrackThread trackThread = TrackThread.TrackThreadHolder.instance;
            // Locks the track thread, so the handler check and the queueing cannot interleave with
            // other code that locks it.
            synchronized (trackThread) {
                TrackThread.DelayedTask delayedTask = new TrackThread.DelayedTask(flush);
                Handler handler = trackThread.handler;
                if (handler != null) {
                    Message message = Message.obtain(handler, flush);
                    message.what = 1;
                    handler.sendMessageDelayed(message, delayedTask.delayMillis);
                } else {
                    // Stored under the same key 1 that the handler message uses as its what.
                    trackThread.delayedTasks.put(1, delayedTask);
                }
            }
        }
    }
}
