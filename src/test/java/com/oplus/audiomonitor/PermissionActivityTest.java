/*
 * Drives PermissionActivity through its permission request, the resulting grant or denial, and its
 * explanation dialog, using Robolectric's activity controller and shadows. The activity requests
 * RECORD_AUDIO and POST_NOTIFICATIONS with request code 102, publishes the outcome on the static
 * FloatingViewVoip.stateLiveData, and finishes. A denial can also start
 * NotificationPermissionSnackBarTransparentActivity, which snackBarScreensStarted counts from the
 * application's queue of started activities. When the need_show_permission_dialog pref is set,
 * start-up shows a dialog whose buttons lead to app settings or close the screen.
 */
package com.oplus.audiomonitor;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.oplus.audiomonitor.permission.NotificationPermissionSnackBarTransparentActivity;
import com.oplus.audiomonitor.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.audio.util.PrefsHelper;
import app.config.FloatingViewVoip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both static holders are reset, so each test starts without earlier prefs and with null
        // meaning nothing has been published yet.
        PrefsHelper.instance = null;
        FloatingViewVoip.stateLiveData.setValue(null);
    }

    /**
     * Same order as the request, so the arrays compare element by element.
     */
    private static final String[] BOTH = {Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS};

    @Test
    public void firstStartRequestsThePermissionsAndPublishesTheGrant() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertArrayEquals(BOTH, request.requestedPermissions);
        // The first request also sets need_show_permission_dialog, and the activity stays open
        // until the result arrives.
        assertTrue(PrefsHelper.getInstance().getBoolean("need_show_permission_dialog"));
        assertFalse(activity.isFinishing());

        // The result is delivered by hand with the same code 102, and both grants publish TRUE and
        // finish.
        activity.onRequestPermissionsResult(102, BOTH,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Boolean.TRUE, FloatingViewVoip.stateLiveData.getValue());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedNotificationsOpenTheSnackBarScreenOncePerInstall() {
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        PermissionActivity first = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // Both denied publishes FALSE and starts the snack bar screen once.
        first.onRequestPermissionsResult(102, BOTH, denied);
        assertEquals(Boolean.FALSE, FloatingViewVoip.stateLiveData.getValue());
        assertTrue(first.isFinishing());
        assertEquals(1, snackBarScreensStarted());

        // The second activity shares the first one's prefs within this test, so whatever the first
        // run stored keeps the snack bar screen from starting again.
        PermissionActivity second = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        second.onRequestPermissionsResult(102, BOTH, denied);
        assertTrue(second.isFinishing());
        assertEquals(0, snackBarScreensStarted());
    }

    private int snackBarScreensStarted() {
        int count = 0;
        Intent started;
        // The whole queue is drained, so each call counts only starts since the previous call, and
        // other screens are skipped.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName()
                    .equals(NotificationPermissionSnackBarTransparentActivity.class.getName())) {
                count++;
            }
        }
        return count;
    }

    private ActivityController<PermissionActivity> startWithDialog() {
        // Setting the pref before setup is what makes the dialog show on start.
        PrefsHelper.getInstance().putBoolean("need_show_permission_dialog", true);
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        assertTrue(controller.get().getDialog().isShowing());
        return controller;
    }

    @Test
    public void dialogSettingsThenGrantPublishesTheGrantEvenAfterRecreation() {
        ActivityController<PermissionActivity> controller = startWithDialog();
        AlertDialog dialog = controller.get().getDialog();
        assertEquals(app.getString(R.string.app_name_settings),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The positive button opens application details settings for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());

        // The screen is rebuilt while the user is in settings.
        controller.pause().stop();
        // After recreation only RECORD_AUDIO is granted, and on resume the new instance sees it,
        // publishes TRUE and finishes, so the outcome does not depend on the first instance.
        controller.recreate();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller.start().resume();
        assertEquals(Boolean.TRUE, FloatingViewVoip.stateLiveData.getValue());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void dialogCancelOrBackClosesWithoutPublishing() {
        PermissionActivity cancelled = startWithDialog().get();
        // The negative button and a full back press, down then up, each close the activity.
        cancelled.getDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());

        PermissionActivity backed = startWithDialog().get();
        AlertDialog dialog = backed.getDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backed.isFinishing());
        // Nothing resets the LiveData between the two cases, so null here shows that neither case
        // published a value.
        assertNull(FloatingViewVoip.stateLiveData.getValue());
    }
}
