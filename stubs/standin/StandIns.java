// Stand-in registry: starts, for a run or a test, the stand-ins of other programs that the app talks to
// (their providers, services and the local cloud-config server). Each part adds its own here.
package standin;

import android.app.Application;

public final class StandIns {
    private StandIns() {
    }

    public static void start(Application app) {
        SubtitleStatusProvider.install();
    }
}
