/*
 * Runs tracking work on one shared background looper thread. Work submitted before the looper
 * exists waits in pendingTasks, or in delayedTasks keyed by message id. onLooperPrepared then
 * creates the handler under this object's lock, posts the waiting tasks in insertion order and
 * sends the delayed ones.
 */
package track.stats;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import logging.TaskLogger;

import app.track.event.ErrorMessages;

import java.util.ArrayList;
import java.util.Iterator;

public final class TrackThread extends HandlerThread {
    public static final int flushMessage;
    public Handler handler;
    public final ArrayList pendingTasks = new ArrayList();
    public final SparseArray<DelayedTask> delayedTasks = new SparseArray<>();

    static {
        flushMessage = 0;
    }

    public static final class TrackThreadHolder {
        public static final TrackThread instance = new TrackThread();
    }

    public TrackThread() {
        super("OplusTrack-thread");
        // Because the constructor starts the thread, the singleton's looper begins as soon as the
        // holder class is first loaded.
        start();
    }

    @Override // android.os.HandlerThread
    public final void onLooperPrepared() {
        super.onLooperPrepared();
        Looper looper = getLooper();
        // Without a looper, handler stays null and both buffers keep their tasks.
        if (looper == null) {
            TaskLogger.log("WorkThread", new ErrorMessages(15));
            return;
        }
        synchronized (this) {
            this.handler = new Handler(looper);
            Iterator it = this.pendingTasks.iterator();
            while (it.hasNext()) {
                this.handler.post((Runnable) it.next());
            }
            // The list is cleared after posting so that no task is posted twice.
            this.pendingTasks.clear();
            for (int i = 0; i < this.delayedTasks.size(); i++) {
                DelayedTask delayedTask = this.delayedTasks.valueAt(i);
                // The delay is counted from the moment the looper is ready, not from when the task
                // was queued.
                // Sent with its key as the message id, so EventReporter can cancel it by that id.
                Message message = Message.obtain(this.handler, delayedTask.task);
                message.what = this.delayedTasks.keyAt(i);
                this.handler.sendMessageDelayed(message, delayedTask.delayMillis);
            }
            // Clearing here means that a later cancel by key 1 in EventReporter must go through
            // the handler's removeMessages.
            this.delayedTasks.clear();
        }
    }

    public static final class DelayedTask {
        public final long delayMillis;
        public final Runnable task;

        public DelayedTask(Runnable task) {
            this.task = task;
            // Every delayed task waits 300000 ms, five minutes.
            this.delayMillis = 300000L;
        }
    }
}
