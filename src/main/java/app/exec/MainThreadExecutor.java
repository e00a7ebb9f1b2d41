package app.exec;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.s_2;

public final class MainThreadExecutor extends s_2 {
    public static volatile MainThreadExecutor instance = null;

    public final HandlerHolder handlerHolder = new HandlerHolder();

    public static MainThreadExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        // Double-checked locking: the volatile field makes the unlocked read see a fully built
        // instance, and the second check stops racing threads each creating one.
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
        // Always queued to the main looper, never run inline, even when called from the main
        // thread.
        holder.handler.post(runnable);
    }
}
