/*
 * Gives one shared lifecycle-callbacks object through Holder; every callback body is empty, so
 * registering it changes nothing for activities.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The tracking SDK's activity callbacks, registered once by AudioApplication. Nothing in the app
 * reads what the SDK would record here, so the callbacks keep nothing.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public boolean registered;

    /**
     * Holder is loaded on the first read of instance, and the JVM runs its static initialization
     * once, even when several threads read it first at the same time.
     */
    public static final class Holder {
        public static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
