// Stand-in registry: starts, for a run or a test, the stand-ins of other programs that the app talks to
// (their providers, services and the local cloud-config server). Each part adds its own here.
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

public final class StandIns {
    private StandIns() {
    }

    public static void start(Application app) {
        CloudConfigServer.startFor(app);
        startCallSummary(app);
        provider(TrackStoreProvider.class, TrackStoreProvider.AUTHORITY);
        provider(MediaDownloadsProvider.class, MediaDownloadsProvider.AUTHORITY);
        provider(SubtitleStatusProvider.class, SubtitleStatusProvider.AUTHORITY);
    }

    /** The assistant's call-summary service, bound through Robolectric's service registry. */
    static void startCallSummary(Application app) {
        try {
            CallSummaryStandIn.instance = new CallSummaryStandIn();
            Intent intent = new Intent(CallSummaryStandIn.ACTION).setPackage(CallSummaryStandIn.PACKAGE);
            ComponentName name = new ComponentName(CallSummaryStandIn.PACKAGE, CallSummaryStandIn.PACKAGE + ".CallSummaryService");
            Class<?> shadows = Class.forName("org.robolectric.Shadows");
            Object shadowApp = shadows.getMethod("shadowOf", Application.class).invoke(null, app);
            shadowApp.getClass().getMethod("setComponentNameAndServiceForBindServiceForIntent",
                    Intent.class, ComponentName.class, IBinder.class).invoke(shadowApp, intent, name, CallSummaryStandIn.instance);
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.packageName = name.getPackageName();
            info.serviceInfo.name = name.getClassName();
            Object shadowPm = shadows.getMethod("shadowOf", android.content.pm.PackageManager.class).invoke(null, app.getPackageManager());
            shadowPm.getClass().getMethod("addResolveInfoForIntent", Intent.class, ResolveInfo.class).invoke(shadowPm, intent, info);
            // The assistant is installed before the app starts on a device; where it comes after the
            // app's start-up check (a test's own start), that check is made again.
            if (com.oplus.audiomonitor.AudioApplication.appContext != null) {
                new com.oplus.audiomonitor.AudioApplication.SummarySupportCheckThread().run();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
