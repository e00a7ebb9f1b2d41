/*
 * Robolectric tests for the transparent activity that asks the user to turn on notifications. It
 * shows a snack bar with a prompt and a settings action, and the tests drive that activity from
 * start to finish. The activity has to finish in every case: when the action is tapped, when the
 * bar times out, when the permission is already granted or becomes granted while paused, when the
 * backdrop is tapped, and when back is pressed. Each test builds its own activity, and setUp first
 * drops the cached PrefsHelper so it is rebuilt against this test's Application.
 */
package com.oplus.audiomonitor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.coui.appcompat.snackbar.COUISnackBar;
import com.oplus.audiomonitor.permission.NotificationPermissionSnackBarTransparentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.audio.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric creates a new Application for every test, so a cached helper would still
        // point at the previous test's application.
        PrefsHelper.instance = null;
    }

    private NotificationPermissionSnackBarTransparentActivity startSnackBarScreen() {
        // setup() runs create, start and resume, so any bar the activity decides to show is
        // already on screen when this returns.
        return Robolectric.buildActivity(NotificationPermissionSnackBarTransparentActivity.class).setup().get();
    }

    @Test
    public void snackBarActionOpensNotificationSettingsAndCloses() {
        NotificationPermissionSnackBarTransparentActivity activity = startSnackBarScreen();
        COUISnackBar bar = activity.getSnackBar();
        assertTrue(bar.isShown());
        assertEquals(app.getString(R.string.permission_open_notification_content),
                ((TextView) bar.findViewById(R.id.snack_bar_text)).getText().toString());
        TextView action = bar.findViewById(R.id.snack_bar_action);
        assertEquals(app.getString(R.string.app_name_settings), action.getText().toString());

        // The click alone must start the settings screen, hide the bar and finish the activity;
        // nothing is idled in between.
        action.performClick();

        // The shadow records intents instead of launching them, and this pops the oldest one; a
        // null here would mean the action started nothing.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(app.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(bar.isShown());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void snackBarTimeoutClosesTheScreen() {
        NotificationPermissionSnackBarTransparentActivity activity = startSnackBarScreen();
        // 4900 ms is just short of the bar's lifetime, so the bar is still up. The next 200 ms
        // takes the total to 5100 ms, past the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(activity.getSnackBar().isShown());
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The expired bar must be detached from the hierarchy, not just hidden, and its dismissal
        // is what finishes the screen.
        assertNull(activity.getSnackBar().getParent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void snackBarScreenClosesOnGrantTapOrBack() {
        // Already granted: nothing to ask, no bar.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // When the permission is already held, the activity finishes without ever creating a bar,
        // so getSnackBar() stays null.
        NotificationPermissionSnackBarTransparentActivity granted = startSnackBarScreen();
        assertNull(granted.getSnackBar());
        assertTrue(granted.isFinishing());

        // Granted in settings while the screen waited in the background.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<NotificationPermissionSnackBarTransparentActivity> controller =
                Robolectric.buildActivity(NotificationPermissionSnackBarTransparentActivity.class).setup();
        // The grant happens while the activity is paused, so only the check on resume can see it;
        // that check must hide the bar and finish the activity.
        controller.pause();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller.resume();
        assertFalse(controller.get().getSnackBar().isShown());
        assertTrue(controller.get().isFinishing());

        // A tap on the transparent backdrop.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationPermissionSnackBarTransparentActivity tapped = startSnackBarScreen();
        // The container fills the transparent window, so a tap anywhere outside the bar lands on
        // it.
        tapped.findViewById(R.id.convert_view_container).performClick();
        assertFalse(tapped.getSnackBar().isShown());
        assertTrue(tapped.isFinishing());

        // Back.
        NotificationPermissionSnackBarTransparentActivity back = startSnackBarScreen();
        // There is no bar assertion here; back only has to finish the screen.
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }
}
