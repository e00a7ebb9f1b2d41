/*
 * Shared setup for the VoIP session tests. setUpVoip resets statics, runs StandIns.start and makes
 * WECHAT the enabled recording package. The helpers then drive a session as the system would: by
 * broadcast, by building the service from the start intent Robolectric recorded, and by app-switch
 * events. Between steps, idle advances Robolectric's main looper by a fixed time. tearDownVoip
 * destroys any session still held and restores the static cloud switches.
 */
package com.oplus.audiomonitor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.oplus.app.OplusAppSwitchManager;
import com.oplus.audiomonitor.voiprecord.MyNotificationListener;
import com.oplus.audiomonitor.voiprecord.OplusVoipRecorderService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.time.Duration;

import app.audio.util.AudioLog;
import app.audio.util.PrefsHelper;
import app.config.CloudConfigController;
import app.config.FloatingViewVoip;
import app.config.OplusRecordWrapper;
import sender.EventSender;
import standin.CallSummaryStandIn;
import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/** A VoIP session as the system starts it: the call-record broadcast, then the service it asks for. */
public abstract class VoipTestBase {
    static final String WECHAT = "com.tencent.mm";
    static final ComponentName CALL_SCREEN = new ComponentName(WECHAT, "com.tencent.mm.plugin.voip.ui.VideoActivity");
    Application app;
    /**
     * The controller of the running service; tearDownVoip destroys it when non-null, so a test
     * that destroys it itself sets it to null.
     */
    ServiceController<OplusVoipRecorderService> session;

    @Before
    public void setUpVoip() {
        // Prints Robolectric's shadow log output to standard out.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AudioLog.logLevel = 3;
        app = RuntimeEnvironment.getApplication();
        startStandIns(app);
        // Runs what StandIns.start posted to the main looper before the rest of the setup.
        idle(0);
        // summarySupported() is the hook for subclasses; the base answers true.
        AudioApplication.summarySupported.setValue(summarySupported());
        FloatingViewVoip.stateLiveData.setValue(false);
        // These prefs make WECHAT the package the call-state receiver starts a service for; other
        // packages only set the system flag (see callStateBroadcastRules).
        PrefsHelper.getInstance().putInt("audio_function_toggle", 1);
        PrefsHelper.getInstance().putString("enable_record_app", WECHAT);
    }

    /**
     * Clears what earlier tests left in the app's statics, starts the stand-ins and waits for the
     * start-up check of summary support, which runs on its own thread.
     */
    public static void startStandIns(Application app) {
        PrefsHelper.instance = null;
        OplusRecordWrapper.instance = null;
        MyNotificationListener.callerName = "";
        StandIns.start(app);
        // As on a device: the call's loopback right of this system app, and an AAC encoder (PCM through).
        shadowOf(app).grantPermissions("android.permission.MODIFY_AUDIO_ROUTING");
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(65536, 65536,
                (in, out) -> out.put(in)));
        // Thread.getAllStackTraces gives a snapshot of live threads, so a check thread that has
        // already finished is skipped; one still running after 5000 ms is left running while setup
        // goes on.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof AudioApplication.SummarySupportCheckThread) {
                try {
                    t.join(5000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @After
    public void tearDownVoip() {
        if (session != null) {
            session.destroy();
            // Gives the work that destroy posted 500 ms of looper time to finish before the next
            // test.
            idle(500);
        }
        // These switches are static and some tests turn them off or on, so they are put back to
        // true after every test.
        CloudConfigController.isOpenThirdSummary = true;
        CloudConfigController.isOpenWeChatSummary = true;
        CloudConfigController.isOpenQQSummary = true;
    }

    boolean summarySupported() {
        return true;
    }

    void sendCallState(boolean state, String pkg, int uid) {
        app.sendBroadcast(new Intent("android.media.ACTION_AUDIO_VOIP_CALL_RECORD_STATE")
                .putExtra("VoiceCallState", state).putExtra("VoiceCallPackage", pkg).putExtra("VoiceCallUid", uid));
        // Robolectric queues the broadcast on the main looper; idle(0) runs the receiver before
        // the caller checks started services or settings.
        idle(0);
    }

    /** The broadcast, then the service start the receiver asked for (the system's part). */
    OplusVoipRecorderService startSession() {
        sendCallState(true, WECHAT, 10123);
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records startService, so the recorded intent builds and starts the
        // service by hand: create, then startCommand with flags 0 and start id 1.
        session = Robolectric.buildService(OplusVoipRecorderService.class, started).create().startCommand(0, 1);
        idle(100);
        return session.get();
    }

    /** The call screen comes to the front, as the system's app-switch service reports it. */
    View showCard(OplusVoipRecorderService service) {
        OplusAppSwitchManager.getInstance().dispatchActivityEnter(CALL_SCREEN);
        idle(400);
        return service.floatingView.mFloatingSmall;
    }

    static void idle(long millis) {
        // Runs every task due now; for a positive millis it then moves the main looper's clock
        // forward by that much and runs what became due, so idle(0) never advances time.
        ShadowLooper.idleMainLooper();
        if (millis > 0) {
            ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    static boolean inWindows(View view) {
        // WindowManagerGlobal lists the root views added through the window manager, so this holds
        // from addView until removeView.
        return WindowManagerGlobal.getInstance().getWindowViews().contains(view);
    }

    static boolean eventSent(String eventId) {
        // Polls up to 50 rounds, each advancing the looper 10 ms and sleeping 10 ms of real time,
        // so it gives up after about 500 ms of each; the list is read while holding its own lock.
        for (int i = 0; i < 50; i++) {
            idle(10);
            synchronized (EventSender.EventSenderHolder.instance.sent) {
                for (tracklog.EventLog e : EventSender.EventSenderHolder.instance.sent) {
                    if (eventId.equals(e.eventId)) {
                        return true;
                    }
                }
            }
            sleep(10);
        }
        return false;
    }

    static void sleep(long millis) {
        try {
            // Turns an interrupt into an IllegalStateException so callers need no throws clause.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static CallSummaryStandIn assistant() {
        return CallSummaryStandIn.instance;
    }

    static Duration ms(long m) {
        return Duration.ofMillis(m);
    }
}
