// Stand-in for the UI kit's per-activity hook (activity.ActivityHelper), which fits an activity to
// the kit's responsive layout. Here it keeps the activity's window drawing behind the system bars,
// as the kit's screens do.
package activity;

import android.app.Activity;

public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void onActivityCreate(Activity activity) {
        activity.getWindow().getDecorView().requestApplyInsets();
    }
}
