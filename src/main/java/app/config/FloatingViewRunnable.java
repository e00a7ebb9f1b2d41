/*
 * Runnable that makes the owner recompute its layout size when it runs; each mode, 0 or any other,
 * calls adjustLayoutSize the same way.
 */
package app.config;

public final class FloatingViewRunnable implements Runnable {

    public final FloatingViewVoip host;
    public final int mode;

    public FloatingViewRunnable(FloatingViewVoip host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                host.adjustLayoutSize();
                break;
            }

            default:
                host.adjustLayoutSize();
                break;
        }
    }
}
