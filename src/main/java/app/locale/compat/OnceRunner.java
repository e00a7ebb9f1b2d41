/*
 * Runs a stored callback at most once through execute, and lets setCallback replace that callback
 * safely across threads. The started and running flags and the callback are all guarded by this
 * object's monitor. setCallback waits while a run is in progress. Once started, a newly set
 * callback runs at once on the caller's thread.
 */
package app.locale.compat;

@Deprecated
public final class OnceRunner {
    public Callback callback;
    public boolean running;
    public boolean started;

    public interface Callback {
        void perform();
    }

    public final void execute() {
        Callback current;
        synchronized (this) {
            if (started) {
                return;
            }
            // Set before the callback runs, so any later or concurrent execute returns at once,
            // even if perform throws.
            started = true;
            running = true;
            current = callback;
        }

        // perform runs outside the lock. The finally block clears running and wakes waiting
        // setCallback calls even if perform throws.
        if (current != null) {
            try {
                current.perform();
            } finally {
                synchronized (this) {
                    running = false;
                    this.notifyAll();
                }
            }
        } else {
            synchronized (this) {
                running = false;
                this.notifyAll();
            }
        }
    }

    public final void setCallback(Callback listener) {
        synchronized (this) {
            // Waits until execute clears running. Interrupts are swallowed and the wait resumes.
            while (running) {
                try {
                    this.wait();
                } catch (InterruptedException ignored) {
                }
            }

            Callback previous = callback;
            // Setting the same callback again neither stores nor runs it.
            if (previous == listener) {
                return;
            }

            callback = listener;
            if (!started) {
                // Before start, the new callback is only stored for execute to run. After start,
                // it is kept in listener and run below.
                listener = null;
            }
        }

        // Already started: run the new callback right away
        if (listener != null) {
            listener.perform();
        }
    }
}
