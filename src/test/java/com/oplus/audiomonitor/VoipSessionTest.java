/*
 * Robolectric tests that drive OplusVoipRecorderService through a whole VoIP session with
 * VoipTestBase's helpers. A session runs from the call-state broadcast and the service start the
 * receiver asks for, through the floating card and the consent panel, to app-switch and
 * recording-configuration events, configuration changes and destruction. Each test reads the
 * outcome through Robolectric shadows (started and stopped services, the foreground notification,
 * permissions), the window list, PrefsHelper values, Settings and statics such as
 * SettingsFragment.commitPanel. Time moves only when a test calls idle, so the delay after each
 * step decides which posted work has run before an assertion.
 */
package com.oplus.audiomonitor;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.view.WindowManager;
import android.widget.TextView;

import com.oplus.app.OplusAppSwitchManager;
import com.oplus.audiomonitor.voiprecord.MyNotificationListener;
import com.oplus.audiomonitor.voiprecord.OplusVoipRecorderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.Collections;

import app.audio.util.PrefsHelper;
import app.config.CloudConfigController;
import app.config.OplusRecordWrapper;
import app.settings.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the VoIP call session, from the system's call-record broadcast on. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VoipSessionTest extends VoipTestBase {

    @Test
    public void callStateBroadcastStartsServiceForEnabledPackage() {
        // WECHAT is the package setUpVoip writes to enable_record_app, so this broadcast leads to
        // a service start; getNextStartedService gives back the Intent the receiver passed to
        // startService, whose extras must repeat the broadcast's state, package and uid.
        sendCallState(true, WECHAT, 10123);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OplusVoipRecorderService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("state", false));
        assertEquals(WECHAT, started.getStringExtra("pkg"));
        assertEquals(10123, started.getIntExtra("uid", -1));
        // The default -1 tells an unset setting apart from the 0 that an ended call writes in the
        // next test.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "third_party_app_call_state", -1));
    }

    @Test
    public void callStateBroadcastRules() {
        // This package is not in enable_record_app, yet the system setting still goes to 1: the
        // flag follows every call-state broadcast, while the service start is kept for the enabled
        // package.
        sendCallState(true, "com.tencent.mobileqq", 10124);
        // getNextStartedService takes intents off a queue, so each null means that this broadcast
        // added no start of its own.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "third_party_app_call_state", -1));
        // An ended call for the enabled package starts nothing and writes 0.
        sendCallState(false, WECHAT, 10123);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "third_party_app_call_state", -1));
        // The shutdown broadcast must end in a stopService for OplusVoipRecorderService; idle(0)
        // delivers it first.
        app.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
        idle(0);
        assertEquals(OplusVoipRecorderService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void sessionStartPostsNotificationAndAddsHiddenCard() {
        OplusVoipRecorderService service = startSession();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        // The title is audio_monitor_run formatted with settings_title_v2 as its argument, so a
        // change to either string changes it.
        assertEquals(app.getString(R.string.audio_monitor_run, app.getString(R.string.settings_title_v2)),
                n.extras.getString(Notification.EXTRA_TITLE));
        // The card is added to the window manager at session start but kept GONE until the call
        // screen comes forward (see cardFollowsTheCallScreen); the window type and the summary
        // button are checked on that hidden card.
        View card = service.floatingView.mFloatingSmall;
        assertTrue(inWindows(card));
        assertEquals(2002, ((WindowManager.LayoutParams) card.getLayoutParams()).type);
        assertEquals(View.GONE, card.getVisibility());
        assertNotNull(card.findViewById(R.id.ll_generate_summary));
    }

    @Test
    public void cloudSwitchOffStopsTheService() {
        // The switch is static and tearDownVoip sets it back to true, so turning it off here does
        // not carry over to later tests; with it off, the service stops itself before any card is
        // built.
        CloudConfigController.isOpenWeChatSummary = false;
        OplusVoipRecorderService service = startSession();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.floatingView);
    }

    @Test
    public void autoRecordStartsWithPrefPermissionAndUid() {
        // Auto record needs the auto-toggle pref, RECORD_AUDIO and the uid from the start intent;
        // with all three, both the wrapper's recordState and the curr_record_state pref read 1.
        PrefsHelper.getInstance().putBoolean("audio_function_auto_toggle", true);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        startSession();
        assertEquals(1, OplusRecordWrapper.instance.recordState);
        assertEquals(1, PrefsHelper.getInstance().getInt("curr_record_state"));
    }

    @Test
    public void autoRecordOffWithoutPermission() {
        PrefsHelper.getInstance().putBoolean("audio_function_auto_toggle", true);
        shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        startSession();
        assertEquals(0, OplusRecordWrapper.instance.recordState);
        // Without the permission nothing records (state 0), and the service also turns the
        // auto-toggle pref off.
        assertFalse(PrefsHelper.getInstance().getBoolean("audio_function_auto_toggle"));
    }

    @Test
    public void recommendationForAPackageNotRecordingStopsTheService() {
        // The switch for this package is on, and no active recording configuration was ever set
        // for it; the intent goes straight to the service with no call-state broadcast before it,
        // and is kept in session so teardown destroys it.
        CloudConfigController.isOpenQQSummary = true;
        Intent recommend = new Intent("com.oplus.audiomonitor.ACTION_RECOMMEND_SMART_VOICE_SUMMARY")
                .setClass(app, OplusVoipRecorderService.class).putExtra("scene_package", "com.tencent.mobileqq").putExtra("type", 0);
        session = Robolectric.buildService(OplusVoipRecorderService.class, recommend).create().startCommand(0, 1);
        idle(100);
        assertTrue(shadowOf(session.get()).isStoppedBySelf());
        assertNull(session.get().floatingView);
    }

    /** An external summary request before the agreement: the service opens the consent panel. */
    private Intent requestSummary() {
        // scene_package names the package in this request, while the restart the service sends
        // after agreement carries it as pkg.
        Intent request = new Intent("com.oplus.audiomonitor.ACTION_SMART_VOICE_SUMMARY")
                .setClass(app, OplusVoipRecorderService.class).putExtra("scene_package", WECHAT).putExtra("type", 0);
        // Kept in the session field so the tests can deliver a second command to the same
        // controller and teardown destroys it.
        session = Robolectric.buildService(OplusVoipRecorderService.class, request).create().startCommand(0, 1);
        idle(100);
        // Returned so the caller can compare the restart's action with the request's.
        return request;
    }

    private void tapAgree() {
        // The search covers only direct children of the panel's content view; every Button there
        // whose text equals commitment_ok gets a click.
        ViewGroup statement = (ViewGroup) SettingsFragment.commitPanel.contentView;
        for (int i = 0; i < statement.getChildCount(); i++) {
            View v = statement.getChildAt(i);
            if (v instanceof Button && app.getString(R.string.commitment_ok).equals(((Button) v).getText().toString())) {
                v.performClick();
            }
        }
        // idle(500) runs the work the click posted, including the service restart that the callers
        // check.
        idle(500);
    }

    @Test
    public void summaryRequestBeforeAgreementOpensPanelThenRestartsSession() {
        Intent request = requestSummary();
        // Before agreement no card is built; instead the consent panel shows, in a window of the
        // asserted type.
        assertNull(session.get().floatingView);
        assertTrue(SettingsFragment.commitPanel.isShowing());
        assertEquals(2038, SettingsFragment.commitPanel.getWindow().getAttributes().type);
        tapAgree();
        assertTrue(PrefsHelper.getInstance().getBoolean("audio_agree_commit"));
        // Agreeing stores audio_agree_commit and starts the service again with the request's
        // action and the package in pkg.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(request.getAction(), restart.getAction());
        assertEquals(WECHAT, restart.getStringExtra("pkg"));
        // Robolectric only records the start, so the restart is fed to the same controller as
        // start id 2; only this second command builds the card and adds it to the windows.
        session.withIntent(restart).startCommand(0, 2);
        idle(100);
        assertNotNull(session.get().floatingView);
        assertTrue(inWindows(session.get().floatingView.mFloatingSmall));
    }

    @Test
    public void rotationRebuildsTheConsentPanelWhoseAgreeStillCounts() {
        requestSummary();
        Object first = SettingsFragment.commitPanel;
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The orientation change must replace the shown panel with a new one (assertNotSame
        // against the first) without stopping the service, and the new panel's agree button must
        // still restart the session for WECHAT.
        session.get().onConfigurationChanged(landscape);
        idle(500);
        assertFalse(shadowOf(session.get()).isStoppedBySelf());
        assertNotSame(first, SettingsFragment.commitPanel);
        assertTrue(SettingsFragment.commitPanel.isShowing());
        tapAgree();
        assertEquals(WECHAT, shadowOf(app).getNextStartedService().getStringExtra("pkg"));
        assertFalse(shadowOf(session.get()).isStoppedBySelf());
    }

    @Test
    public void cardFollowsTheCallScreen() {
        OplusVoipRecorderService service = startSession();
        // Bringing CALL_SCREEN forward shows the card fully opaque and sends
        // event_show_entry_card; eventSent polls because the event may be recorded later than the
        // looper step.
        View card = showCard(service);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(1f, card.getAlpha(), 0.01f);
        assertTrue(eventSent("event_show_entry_card"));
        // Another activity of the same package coming forward hides the card (GONE) but keeps it
        // among the windows, so CALL_SCREEN returning shows the same view again.
        OplusAppSwitchManager.getInstance().dispatchActivityEnter(new ComponentName(WECHAT, "com.tencent.mm.ui.LauncherUI"));
        idle(400);
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(inWindows(card));
        showCard(service);
        assertEquals(View.VISIBLE, card.getVisibility());
    }

    @Test
    public void sessionEndsWhenThePackageStopsRecording() {
        OplusVoipRecorderService service = startSession();
        View card = service.floatingView.mFloatingSmall;
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(AudioManager.class));
        // An empty list before the package has ever recorded does not end the session: after the
        // package gets an active configuration, the service has still not stopped itself 300 ms
        // later.
        audio.setActiveRecordingConfigurations(new ArrayList<>(), true);
        idle(100);
        audio.setActiveRecordingConfigurations(Collections.singletonList(
                audio.createActiveRecordingConfiguration(1, 7, WECHAT)), true);
        idle(300);
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Once WECHAT drops out of the list again, the service stops itself within 600 ms, clears
        // floatingView and removes the card's window.
        audio.setActiveRecordingConfigurations(new ArrayList<>(), true);
        idle(600);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.floatingView);
        assertFalse(inWindows(card));
    }

    @Test
    public void onDestroyClearsTheSession() {
        OplusVoipRecorderService service = startSession();
        // A session registers exactly one observer on powerSaveWatcher; destroy must remove it, or
        // the count stays at 1.
        assertEquals(1, service.powerSaveWatcher.getObservers().size());
        session.destroy();
        // Clearing session keeps tearDownVoip from destroying the controller a second time.
        session = null;
        idle(500);
        // Destroy puts the shared prefs back to their idle values: an empty active package and
        // record state -1.
        assertEquals("", PrefsHelper.getInstance().getString("curr_active_pkg"));
        assertEquals(-1, PrefsHelper.getInstance().getInt("curr_record_state"));
        assertEquals(0, service.powerSaveWatcher.getObservers().size());
        assertNull(service.floatingView);
    }

    @Test
    public void configurationChangeReloadsTexts() {
        OplusVoipRecorderService service = startSession();
        TextView summary = service.floatingView.mSummaryText;
        // The text is overwritten so that only a reload can bring back ai_summary; screenWidthDp
        // grows by 100 along with the orientation, so the new configuration differs in size too.
        summary.setText("stale");
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        config.screenWidthDp = config.screenWidthDp + 100;
        service.onConfigurationChanged(config);
        idle(100);
        assertEquals(app.getString(R.string.ai_summary), summary.getText().toString());
    }

    @Test
    public void callNotificationTitleBecomesCallerName() {
        // currentPackage is a static that is set directly here, with no session started for it.
        OplusVoipRecorderService.currentPackage = WECHAT;
        MyNotificationListener listener = Robolectric.buildService(MyNotificationListener.class).create().get();
        // On creation the listener enables itself as a component entry, package/class.
        assertEquals(app.getPackageName() + "/" + MyNotificationListener.class.getName(),
                Settings.Secure.getString(app.getContentResolver(), "enabled_notification_listeners"));
        Notification other = new Notification.Builder(app, "reminder_channel_id")
                .setContentTitle("Bob").setContentText("hello").build();
        Notification call = new Notification.Builder(app, "reminder_channel_id")
                .setContentTitle("Alice").setContentText(app.getString(R.string.voice_call)).build();
        // A notification whose text is not voice_call leaves callerName at the empty string
        // startStandIns reset it to; one with voice_call as its text hands its title over.
        listener.onNotificationPosted(sbn(other));
        assertEquals("", MyNotificationListener.callerName);
        listener.onNotificationPosted(sbn(call));
        assertEquals("Alice", MyNotificationListener.callerName);
    }

    static StatusBarNotification sbn(Notification n) {
        // Posts n as WECHAT with id 1, no tag, uid 10123 (the uid sendCallState uses), pid and
        // score 0, the current user and the current time.
        return new StatusBarNotification(WECHAT, WECHAT, 1, null, 10123, 0, 0, n,
                android.os.Process.myUserHandle(), System.currentTimeMillis());
    }
}
