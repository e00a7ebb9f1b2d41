/*
 * Rate limits tracking events per key with a sliding time window, then posts each event as a task
 * to the shared TrackThread. Every event gets the fixed log tag 128601 and a key built from group,
 * log tag and event ID, with timestamps per key held in the policy's LruCache. Events within the
 * limit go out as a LogWriteTask of type 0, and events over it go to EventReporter through an
 * EventDispatchTask. Either task is posted to the thread's handler, or queued in its pending list
 * while that handler is null.
 */
package app.track.event;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.LruCache;

import dispatch.EventDispatchTask;
import logging.TaskLogger;
import track.stats.EventReporter;
import track.stats.RateLimitMessage;
import track.stats.RateLimitPolicy;
import track.stats.TrackThread;
import tracklog.EventLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Pattern;

public final class ChattyEventTracker {
    public static final RateLimitPolicy config;

    /** Synchronized: events come from several threads and share the per-key queues. */
    public static final synchronized void trackEvent(Context context, String eventId, HashMap logMap) {
        EventLog eventData = new EventLog(context);
        eventData.setGroup("128601");
        eventData.logTag = "128601";
        eventData.addLogParam("logTag", "128601");
        eventData.eventId = eventId;
        eventData.addLogParam("eventID", eventId);
        eventData.setLogMap(logMap);
        // Events sharing group, log tag and event ID share one rate limit queue.
        String key = eventData.group + "_" + eventData.logTag + "_" + eventData.eventId;

        // Record this request and count the ones still inside the time window
        RateLimitPolicy policy = config;
        // Being an LruCache, a rarely used key can be evicted, losing its history and restarting
        // its count at 1.
        LruCache<String, Queue<Long>> requestCache = policy.recentRequests;
        Queue<Long> queue = requestCache.get(key);
        if (queue == null) {
            queue = new LinkedList<>();
            requestCache.put(key, queue);
        }
        long now = SystemClock.elapsedRealtime();
        queue.add(now);
        // Timestamps are appended in increasing order, so stale ones sit at the front; the current
        // call is already queued and counts itself.
        for (Long time = queue.peek(); time != null && time < now - policy.periodMillis; time = queue.peek()) {
            queue.poll();
        }
        long count = queue.size();
        // Up to maxCount requests in the window pass. With maxCount 120, the 121st is
        // rejected.
        boolean allowed = count <= policy.maxCount;
        if (!allowed) {
            // Logs only at counts ending in 1 to limit log volume. With maxCount 120, that is at
            // 121, 131, 141 and so on.
            if (count % 10L == 1L) {
                TaskLogger.logMessage("FireWall", new RateLimitMessage(policy, key, count));
            }
        }

        if (!allowed) {
            EventReporter reporter = EventReporter.EventReporterHolder.instance;
            Context applicationContext = eventData.context.getApplicationContext();
            if (applicationContext == null) {
                TaskLogger.logError("ChattyEventTracker", new ErrorMessages(14));
            } else {
                EventDispatchTask dispatchTask = new EventDispatchTask(reporter, applicationContext, eventData, 2);
                TrackThread trackThread = TrackThread.TrackThreadHolder.instance;
                // Holding the TrackThread monitor makes reading the handler and posting or
                // queueing one step for other code locking the same object.
                synchronized (trackThread) {
                    Handler handler = trackThread.handler;
                    if (handler != null) {
                        handler.post(dispatchTask);
                    } else {
                        trackThread.pendingTasks.add(dispatchTask);
                    }
                }
            }
        } else {
            // Failures while building or posting the write task are logged rather than thrown to
            // the caller.
            try {
                LogWriteTask writeTask = new LogWriteTask(eventData, 0);
                TrackThread trackThread = TrackThread.TrackThreadHolder.instance;
                synchronized (trackThread) {
                    Handler handler = trackThread.handler;
                    if (handler != null) {
                        handler.post(writeTask);
                    } else {
                        trackThread.pendingTasks.add(writeTask);
                    }
                }
            } catch (Exception e) {
                TaskLogger.logError("OplusTrack", new ErrorMessage(e, 0));
            }
        }
    }

    static {

        Pattern.compile("^[a-zA-Z0-9\\_\\-]{1,64}$");

        // maxCount and periodMillis come from the defaults of a fresh RateLimitPolicy.Config.
        RateLimitPolicy.Config builder = new RateLimitPolicy.Config();
        config = new RateLimitPolicy(builder);
    }
}
