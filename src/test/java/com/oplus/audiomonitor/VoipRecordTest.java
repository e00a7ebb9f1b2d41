/*
 * Drives the floating call card's buttons and checks the visible results. card() builds the card
 * from a started session, and tap() clicks with enough idle time around each click. Checks read
 * the record-state preference, the statics of the recorder wrapper, notification 100, files in the
 * recordings folder, toasts and started activities. Recording runs on its own threads, so the
 * tests wait for it by polling with waitSaved and sleeps. The @Before step clears the click guard,
 * grants the microphone and notification permissions and feeds every audio read a steady tone.
 */
package com.oplus.audiomonitor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.oplus.audiomonitor.permission.PermissionActivity;
import com.oplus.audiomonitor.settings.SettingsActivity;
import com.oplus.audiomonitor.voiprecord.MyNotificationListener;
import com.oplus.audiomonitor.voiprecord.OplusVoipRecorderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.audio.util.PrefsHelper;
import app.config.FloatingViewVoip;
import app.config.OplusRecordWrapper;
import common.AppConfig;
import standin.SubtitleStatusProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: call recording, the AI call summary and the card's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VoipRecordTest extends VoipTestBase {


    @Before
    public void setUpRecord() throws Exception {
        // Resets the card's fast-click guard on the shared AppConfig instance through reflection,
        // so a test's first tap is not dropped as coming too soon after an earlier one.
        java.lang.reflect.Field last = AppConfig.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(AppConfig.INSTANCE, 0L);
        // Granted by default so the plain path records and notifies; tests that need a denial
        // revoke the permission themselves.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.POST_NOTIFICATIONS);
        // the microphone and the call's loopback give a steady tone
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Fills every requested byte and reports a full read; the parity comes from the
                // array index, so offset 0 and size 4 gives 10 20 10 20.
                for (int i = offset; i < offset + size; i++) {
                    data[i] = (byte) (i % 2 == 0 ? 0x10 : 0x20);
                }
                return size;
            }
        });
    }

    static File folder() {
        // The recording tests list this folder to find the saved file.
        return new File(Environment.getExternalStorageDirectory(), "Music/Recordings/Call Recordings");
    }

    FloatingViewVoip card() {
        OplusVoipRecorderService service = startSession();
        showCard(service);
        return service.floatingView;
    }

    /**
     * The 600 ms idle moves the clock past the click guard and lets the card's animations finish;
     * idle(0) then runs what the click posted.
     */
    void tap(View v) {
        idle(600);
        v.performClick();
        idle(0);
    }

    /**
     * Polls at most 300 times at 10 ms intervals, about 3 s, until both the uplink recorder and
     * the encoder are released. It returns even on timeout, so the caller's assertions decide.
     */
    static OplusRecordWrapper waitSaved() throws InterruptedException {
        OplusRecordWrapper recorder = OplusRecordWrapper.instance;
        for (int i = 0; i < 300 && (recorder.uplinkRecord != null || recorder.encoder != null); i++) {
            Thread.sleep(10);
        }
        return recorder;
    }

    @Test
    public void recordOnThenOffSavesFileAndNotifies() throws Exception {
        FloatingViewVoip voip = card();
        tap(voip.mRecorderButton);
        // 1 means recording and 0 means stopped, as the later assertion shows.
        assertEquals(1, PrefsHelper.getInstance().getInt("curr_record_state"));
        assertNotNull(OplusRecordWrapper.instance.downlinkRecord);
        assertEquals(View.VISIBLE, voip.mVoipChronometerText.getVisibility());
        assertTrue(eventSent("event_click_entry_card"));
        // Real time passes so the recording threads write audio before the stop.
        Thread.sleep(300);
        // The caller name set before stopping appears in the saved file name between the app label
        // and the 14-digit stamp.
        MyNotificationListener.callerName = "Alice";
        tap(voip.mRecorderButton);
        waitSaved();
        assertEquals(0, PrefsHelper.getInstance().getInt("curr_record_state"));
        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("WeChat Alice_\\d{14}\\.aac"));
        // Notification id 100 carries the finished-recording text and, in the test that follows,
        // the open intent.
        Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(100);
        assertEquals(app.getString(R.string.finish_call_notification), n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void recordingWithoutAFileToWriteReleasesTheRecorders() throws Exception {
        // A plain file stands where the recordings folder belongs, so no recording file can be made.
        File recordings = folder().getParentFile();
        // A plain file takes the place of the folder's parent, so creating the recordings folder
        // cannot succeed.
        recordings.getParentFile().mkdirs();
        assertTrue(recordings.createNewFile());
        FloatingViewVoip voip = card();
        tap(voip.mRecorderButton);
        // The recorders must still be released even though no file could be written.
        OplusRecordWrapper recorder = waitSaved();
        assertNull(recorder.uplinkRecord);
        assertNull(recorder.encoder);
    }

    @Test
    public void recordEngineWritesAdtsFrames() throws Exception {
        FloatingViewVoip voip = card();
        tap(voip.mRecorderButton);
        Thread.sleep(300);
        tap(voip.mRecorderButton);
        waitSaved();
        File file = folder().listFiles()[0];
        // Without a caller name the file name has no name part before the stamp.
        assertTrue(file.getName().matches("WeChat_\\d{14}\\.aac"));
        byte[] head = new byte[7];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(7, in.read(head));
        }
        // An ADTS frame header begins with these two bytes, so the file holds raw ADTS frames.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xF1, head[1]);
    }

    @Test
    public void notificationOpensRecorderElseDocuments() throws Exception {
        FloatingViewVoip voip = card();
        tap(voip.mRecorderButton);
        tap(voip.mRecorderButton);
        waitSaved();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The shadow gives back the intent wrapped by the notification's PendingIntent.
        Intent open = shadowOf(shadowOf(nm).getNotification(100).contentIntent).getSavedIntent();
        // With no sound recorder package installed, the notification opens the document picker.
        assertEquals("android.intent.action.OPEN_DOCUMENT", open.getAction());
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.coloros.soundrecorder";
        // Once the recorder package is installed, the next saved recording's notification points
        // at its file browser instead.
        shadowOf(app.getPackageManager()).installPackage(recorder);
        tap(voip.mRecorderButton);
        tap(voip.mRecorderButton);
        waitSaved();
        open = shadowOf(shadowOf(nm).getNotification(100).contentIntent).getSavedIntent();
        assertEquals("oppo.multimedia.soundrecorder.filebrowser.BrowseFile", open.getComponent().getClassName());
    }

    @Test
    public void withoutMicrophoneTheTapAsksThenRecordsOnGrant() {
        shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        FloatingViewVoip voip = card();
        tap(voip.mRecorderButton);
        // When the microphone is denied, the tap starts the permission screen instead of
        // recording, and the state stays 0.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(0, OplusRecordWrapper.instance.recordState);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // After the grant, posting true on the main thread makes the card start recording right
        // away, so the state reads 1.
        FloatingViewVoip.stateLiveData.setValue(true);
        assertEquals(1, OplusRecordWrapper.instance.recordState);
    }

    @Test
    public void summaryButtonChecksNetworkAndPowerSave() {
        FloatingViewVoip voip = card();
        // With no active network the summary tap stops at the connection toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(voip.mSummaryButton);
        assertEquals(app.getString(R.string.toast_connect_to_the_network), ShadowToast.getTextOfLatestToast());
        // The network is made active and connected so the check passes and the power-save check is
        // reached next.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Settings.System.putInt(app.getContentResolver(), "super_powersave_mode_state", 1);
        tap(voip.mSummaryButton);
        assertEquals(app.getString(R.string.not_available_in_current_mode), ShadowToast.getTextOfLatestToast());
        // Neither refusal may start the assistant.
        assertTrue(assistant().starts.isEmpty());
    }

    /**
     * Turns on the AI summary switch through the provider; without it the summary tap shows the
     * snack bar instead.
     */
    void summaryOn() {
        Bundle on = new Bundle();
        on.putInt("ai_speech_auto_switch", 1);
        app.getContentResolver().call(SubtitleStatusProvider.AUTHORITY, "call_update_ai_speech_settings", null, on);
    }

    @Test
    public void summaryStartReachesTheAssistant() {
        summaryOn();
        FloatingViewVoip voip = card();
        idle(600);
        voip.mSummaryButton.performClick();
        // Asked again before the assistant's service has connected: the connection starts it once.
        voip.prepareSummary();
        idle(100);
        // Two requests must still give exactly one start, carrying the call's package and type.
        assertEquals(1, assistant().starts.size());
        Bundle start = assistant().starts.get(0);
        assertEquals(WECHAT, start.getString("callPackageName"));
        assertEquals(3, start.getInt("callType"));
        // The record button is disabled while a summary is being recorded.
        assertFalse(voip.mRecorderButton.isEnabled());
        assertTrue(voip.mSummaryRecord);
        assertEquals(View.VISIBLE, voip.mSummaryChronometer.getVisibility());
    }

    @Test
    public void summaryStatesFromTheAssistantChangeTheCard() throws Exception {
        summaryOn();
        FloatingViewVoip voip = card();
        tap(voip.mSummaryButton);
        idle(100);
        // Each state the assistant sends is checked by its effect: 4 clears the summary flag and 0
        // with a record time sets it again.
        assistant().sendState(4, null);
        idle(100);
        assertFalse(voip.mSummaryRecord);
        Bundle time = new Bundle();
        time.putLong("recordTime", SystemClock.elapsedRealtime());
        assistant().sendState(0, time);
        idle(100);
        assertTrue(voip.mSummaryRecord);
        assistant().sendState(1, null);
        idle(100);
        assertEquals(app.getString(R.string.toast_creating_summary), ShadowToast.getTextOfLatestToast());
        assertFalse(voip.mSummaryRecord);
        // State 1 shows the creating toast and clears the flag but does not stop the assistant.
        assertEquals(0, assistant().stops);
        assistant().sendState(0, time);
        idle(100);
        assistant().sendState(2, null);
        idle(100);
        // The stop after state 2 arrives on another thread, so this polls for up to about 1 s.
        for (int i = 0; i < 100 && assistant().stops == 0; i++) {
            sleep(10);
        }
        assertEquals(1, assistant().stops);
        assertFalse(voip.mSummaryRecord);
    }

    @Test
    public void fastDoubleTapOnRecordIsDropped() {
        FloatingViewVoip voip = card();
        idle(600);
        // back to back: idling between the taps would run the card's animations and move the clock past the guard
        voip.mRecorderButton.performClick();
        voip.mRecorderButton.performClick();
        idle(0);
        // The second click is dropped, so recording stays on instead of toggling off.
        assertEquals(1, OplusRecordWrapper.instance.recordState);
        assertEquals(1, PrefsHelper.getInstance().getInt("curr_record_state"));
    }

    @Test
    public void summaryOffSnackBarOpensAssistantSettingsAndLeavesAfter3s() {
        FloatingViewVoip voip = card();
        // With the summary switch off, the tap shows the snack bar in its own window.
        tap(voip.mSummaryButton);
        idle(0);
        View root = voip.getMSnackBar().getRootView();
        assertTrue(inWindows(root));
        assertEquals(2038, ((WindowManager.LayoutParams) root.getLayoutParams()).type);
        assertEquals(app.getString(R.string.toast_jump_setting),
                ((TextView) root.findViewById(R.id.snack_bar_text)).getText().toString());
        // The bar is still shown at 2.9 s and gone by 3.1 s, which brackets a 3-second lifetime.
        idle(2900);
        assertTrue(inWindows(root));
        idle(200);
        assertFalse(inWindows(root));
        // A tap after the bar has left brings up a new one, whose action opens the assistant's
        // settings.
        tap(voip.mSummaryButton);
        idle(600);
        TextView action = voip.getMSnackBar().getRootView().findViewById(R.id.snack_bar_action);
        assertEquals(app.getString(R.string.app_name_settings), action.getText().toString());
        action.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("action.oplus.accessibilityassistant.call.settings", open.getAction());
        assertEquals("com.coloros.accessibilityassistant", open.getPackage());
        assertTrue(assistant().starts.isEmpty());
    }

    @Test
    public void closeStopsServiceAndGearOpensSettings() {
        FloatingViewVoip voip = card();
        // The gear opens the settings activity and sends its event; the close button then stops
        // the recorder service.
        voip.mSettingView.performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(eventSent("event_click_entry_setting"));
        voip.mCloseView.performClick();
        assertEquals(OplusVoipRecorderService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(eventSent("event_click_entry_cancel"));
    }

    @Test
    public void pressShrinksTo95AndReturns() {
        FloatingViewVoip voip = card();
        View button = voip.mRecorderButton;
        long now = SystemClock.uptimeMillis();
        // Pressing shrinks the button to 0.95.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0.95f, endScale(button.getAnimation()), 0.001f);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Animation restore = button.getAnimation();
        // Release animates back to 1, starting no lower than 0.95, so the release may also begin
        // partway through the shrink.
        assertTrue(startScale(restore) >= 0.95f);
        assertEquals(1f, endScale(restore), 0.001f);
    }

    static float endScale(Animation a) {
        return scaleAt(a, 10_000);
    }

    static float startScale(Animation a) {
        return scaleAt(a, 0);
    }

    /**
     * Starts the animation at time 0 on a 100 by 100 view, samples it at t and returns the
     * matrix's X scale, which is value 0; endScale passes 10 s, taken as past the end.
     */
    static float scaleAt(Animation a, long t) {
        a.initialize(100, 100, 100, 100);
        a.setStartTime(0);
        Transformation tr = new Transformation();
        a.getTransformation(t, tr);
        float[] v = new float[9];
        tr.getMatrix().getValues(v);
        return v[0];
    }
}
