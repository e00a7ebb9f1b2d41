package app.config;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection used only to bind MyNotificationListener; its callbacks do nothing. */
public final class RecorderServiceConnection implements ServiceConnection {
    /**
     * The BIND_AUTO_CREATE binding alone starts the listener service; the returned binder is never
     * used.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {}
    @Override
    public final void onServiceDisconnected(ComponentName name) {}
}
