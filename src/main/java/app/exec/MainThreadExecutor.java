/*
 * Runs tasks on the Android main thread through one shared instance and a single handler that is
 * created on the first post and then reused by every later call.
 */
package app.exec;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor {
    public static volatile MainThreadExecutor instance = null;

    public final HandlerHolder handlerHolder = new HandlerHolder();

    public static final class HandlerHolder {
        public final Object lock = new Object();
        public volatile Handler handler;
    }

    public static MainThreadExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        // The second null check under the class lock stops two threads that both saw null from
        // each creating an instance.
        synchronized (MainThreadExecutor.class) {
            if (instance == null) {
                instance = new MainThreadExecutor();
            }
        }
        return instance;
    }

    public final void post(Runnable runnable) {
        HandlerHolder holder = this.handlerHolder;
        // Lazily creates an async handler bound to the main looper.
        if (holder.handler == null) {
            synchronized (holder.lock) {
                if (holder.handler == null) {
                    holder.handler = Handler.createAsync(Looper.getMainLooper());
                }
            }
        }
        // The runnable is only queued here, so it runs later on the main thread even when post is
        // called from that thread.
        holder.handler.post(runnable);
    }
}
