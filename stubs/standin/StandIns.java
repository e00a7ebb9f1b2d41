// Stand-in registry: starts, for a run or a test, the stand-ins of other programs that the app talks to
// (their providers, services and the local cloud-config server). Each part adds its own here.
package standin;

import android.app.Application;
import android.content.ContentProvider;

public final class StandIns {
    private StandIns() {
    }

    public static void start(Application app) {
        CloudConfigServer.startFor(app);
        provider(TrackStoreProvider.class, TrackStoreProvider.AUTHORITY);
        provider(MediaDownloadsProvider.class, MediaDownloadsProvider.AUTHORITY);
        provider(SubtitleStatusProvider.class, SubtitleStatusProvider.AUTHORITY);
    }

    /** Installs a provider under an authority of another program, as the test host does. */
    static <T extends ContentProvider> T provider(Class<T> type, String authority) {
        try {
            Class<?> robolectric = Class.forName("org.robolectric.Robolectric");
            return type.cast(robolectric.getMethod("setupContentProvider", Class.class, String.class)
                    .invoke(null, type, authority));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot install " + authority, e);
        }
    }
}
