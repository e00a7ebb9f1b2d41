/*
 * setDecorFitsSystemWindows(false) stops the framework from fitting content inside the bars, so
 * the listener on rootView must add that padding; calling apply again replaces the earlier
 * listener on the same view.
 */
package util;

import android.app.Activity;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.oplus.audiomonitor.base.RootViewPersistentInsetsCallback;

/**
 * Edge-to-edge for a screen: the window draws behind the system bars and the root view is padded
 * by their stable insets.
 */
public final class WindowInsetsHelper {
    private WindowInsetsHelper() {
    }

    public static void apply(Activity activity, View rootView) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new RootViewPersistentInsetsCallback());
    }
}
