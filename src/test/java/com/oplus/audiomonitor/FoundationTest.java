/*
 * Checks the app's foundation under Robolectric: application start-up, the summary-support probe,
 * the toggle content provider, the shared activity chrome, event rate limiting, the network-change
 * callback and the uncaught-exception logger. Many of these keep static singletons that survive
 * between tests, so each test resets what it depends on, starting with PrefsHelper before every
 * test. Tracking work runs on TrackThread's own looper, which the tests idle by hand before
 * reading EventSender's sent list. Other results are read from ShadowLog by tag. Posts to the main
 * looper, such as LiveData values, are delivered only when a test idles that looper.
 */
package com.oplus.audiomonitor;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;

import com.oplus.audiomonitor.base.BaseActivity;
import com.oplus.epona.EponaRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.audio.util.PrefsHelper;
import app.track.event.AppInfoProvider;
import app.track.event.ChattyEventTracker;
import lifecycle.ActivityLifecycleTracker;
import net.syrovel.NetworkChangeCallback;
import net.syrovel.NetworkState;
import net.syrovel.UncaughtExceptionLogger;
import sender.EventSender;
import track.stats.TrackThread;
import tracklog.EventLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * PrefsHelper's singleton outlives the test's application (Robolectric keeps static state
     * between tests), so the helper is rebuilt on this test's application.
     */
    @Before
    public void freshPrefs() {
        PrefsHelper.instance = null;
    }

    /** A screen with only the base chrome. */
    public static class ChromeActivity extends BaseActivity {
    }

    private static void idleTrackThread() {
        // Events are handed to TrackThread's looper, so idling it runs every queued tracking task,
        // including the sends recorded in EventSender's sent list.
        shadowOf(TrackThread.TrackThreadHolder.instance.getLooper()).idle();
    }

    private static List<String> sentEventIds() {
        List<String> ids = new ArrayList<>();
        // The ids are copied while the list's monitor is held, so the caller gets a snapshot
        // rather than the live list.
        synchronized (EventSender.EventSenderHolder.instance.sent) {
            for (EventLog log : EventSender.EventSenderHolder.instance.sent) {
                ids.add(log.eventId);
            }
        }
        return ids;
    }

    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        // Joins every message under exactly this tag, one per line, so callers can search all of
        // them with contains.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void startUpResetsSessionAndSetsUpRuntimeAndTracking() {
        // A record state and an active package are set first so that onCreate's reset to -1, -1
        // and "" is visible.
        PrefsHelper.getInstance().putInt("curr_record_state", 1);
        PrefsHelper.getInstance().putString("curr_active_pkg", "com.tencent.mm");
        app.onCreate();
        // Idling TrackThread lets the start-up status events reach the sent list.
        idleTrackThread();

        assertEquals(-1, PrefsHelper.getInstance().getInt("curr_active_userid"));
        assertEquals(-1, PrefsHelper.getInstance().getInt("curr_record_state"));
        assertEquals("", PrefsHelper.getInstance().getString("curr_active_pkg"));
        assertSame(UncaughtExceptionLogger.instance, Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(app.getPackageName(), EponaRuntime.getInstance().context.getPackageName());
        assertTrue(ActivityLifecycleTracker.Holder.instance.registered);
        // The AppInfoProvider cached under the empty key must report this app's package.
        assertEquals("com.oplus.audiomonitor",
                ((AppInfoProvider) AppInfoProvider.CACHE.get("")).getAppInfo().packageName);
        assertTrue(logs("AudioMonitor.OplusTrack").contains("AppCode is empty."));
        // containsAll allows start-up to send other events besides these three status events.
        assertTrue(sentEventIds().containsAll(List.of("event_status_ai_speech_auto_switch",
                "event_status_record_auto_switch", "event_status_record_app_switch")));
    }

    @Test
    public void summarySupportFollowsWhetherTheSummaryServiceResolves() throws Exception {
        // Robolectric drops the main looper's queue between tests, and with it any post still
        // pending from an earlier test's start-up, which would leave this static LiveData waiting
        // for that post forever.
        Field pending = LiveData.class.getDeclaredField("mPendingData");
        Field notSet = LiveData.class.getDeclaredField("NOT_SET");
        pending.setAccessible(true);
        notSet.setAccessible(true);
        // LiveData.postValue only queues a dispatch when mPendingData equals NOT_SET and otherwise
        // just swaps the pending value, so resetting the field through reflection lets the
        // thread's post reach the main looper again.
        pending.set(AudioApplication.summarySupported, notSet.get(null));
        AudioApplication.SummarySupportCheckThread check = new AudioApplication.SummarySupportCheckThread();
        check.start();
        // join waits for the probe thread to finish, and idling the main looper then delivers the
        // value it posted.
        check.join();
        shadowOf(Looper.getMainLooper()).idle();
        // No service matches the assistant's intent yet, so the probe reports false.
        assertEquals(Boolean.FALSE, AudioApplication.summarySupported.getValue());

        ResolveInfo summaryService = new ResolveInfo();
        summaryService.serviceInfo = new ServiceInfo();
        summaryService.serviceInfo.packageName = "com.coloros.accessibilityassistant";
        summaryService.serviceInfo.name = "assistant.SummaryService";
        // A service is registered for that action within that package, so the next probe's query
        // resolves; a new thread is needed because a started Thread cannot be started again.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("action.oplus.accessibilityassistant.thirdpart.call").setPackage("com.coloros.accessibilityassistant"),
                summaryService);
        check = new AudioApplication.SummarySupportCheckThread();
        check.start();
        check.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, AudioApplication.summarySupported.getValue());
    }

    @Test
    public void toggleProviderAnswersFromPrefsAndSystemSettings() {
        // Worked example: the toggle is 1, the auto toggle is true, two packages are listed with
        // "#" between them, and is_qq_summary is 0.
        PrefsHelper.getInstance().putInt("audio_function_toggle", 1);
        PrefsHelper.getInstance().putBoolean("audio_function_auto_toggle", true);
        PrefsHelper.getInstance().putString("enable_record_app", "com.tencent.mm#com.tencent.mobileqq");
        Settings.System.putInt(app.getContentResolver(), "is_qq_summary", 0);

        Bundle result = app.getContentResolver().call(Uri.parse("content://com.oplus.audiomonitor.ToggleProvider"),
                "call_query_ai_speech_settings", null, null);
        assertEquals(1, result.getInt("ai_speech_auto_switch"));
        assertEquals(1, result.getInt("record_auto_switch"));
        // Each listed package comes back as "package-value": com.tencent.mm gets 1, while
        // com.tencent.mobileqq gets 0 because its summary setting is 0.
        assertArrayEquals(new String[]{"com.tencent.mm-1", "com.tencent.mobileqq-0"},
                result.getStringArray("record_package_switch"));
        assertEquals("1", app.getContentResolver().getType(Uri.parse("content://com.oplus.audiomonitor.ToggleProvider")));

        // With audio_function_toggle back at 0, every package reads 0 whatever its own setting.
        PrefsHelper.getInstance().putInt("audio_function_toggle", 0);
        result = app.getContentResolver().call(Uri.parse("content://com.oplus.audiomonitor.ToggleProvider"),
                "call_query_ai_speech_settings", null, null);
        assertArrayEquals(new String[]{"com.tencent.mm-0", "com.tencent.mobileqq-0"},
                result.getStringArray("record_package_switch"));
    }

    @Test
    public void baseActivityChromeAppliesBarsToolbarMarginAndLazyBinding() {
        // navigation_mode is written before the activity is built, so it is already in place when
        // setup runs.
        Settings.Secure.putInt(app.getContentResolver(), "navigation_mode", 2);
        ChromeActivity activity = Robolectric.buildActivity(ChromeActivity.class).setup().get();
        Window window = activity.getWindow();
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(Color.TRANSPARENT, window.getNavigationBarColor());
        int flags = window.getDecorView().getSystemUiVisibility();
        assertNotEquals(0, flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertNotEquals(0, flags & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The padding must equal toolbar_margin_top, and that dimension must be non-zero so the
        // check cannot pass on default padding.
        assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.toolbar_margin_top), toolbar.getPaddingTop());
        assertNotEquals(0, toolbar.getPaddingTop());
        // bindView returns a lazy holder whose value resolves to the same toolbar instance.
        assertSame(toolbar, activity.<View>bindView(R.id.toolbar).getValue());
    }

    @Test
    public void eventsOverTheLimitAreCountedLoggedAndSummarisedLater() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        // One call over the limit: the first 120 pass within the 120000 ms window and the 121st is
        // refused.
        for (int i = 0; i < 121; i++) {
            ChattyEventTracker.trackEvent(app, "event_limit_test", map);
        }
        idleTrackThread();
        assertEquals(120, java.util.Collections.frequency(sentEventIds(), "event_limit_test"));
        // The refusal is logged with the limit, the window and the request count, under a key that
        // joins the tag twice with the event id.
        assertTrue(logs("AudioMonitor.FireWall").contains("Allow 120/120000ms, but 128601_128601_event_limit_test request 121"));

        // Moving the tracking looper's clock on by five minutes runs the deferred summary, which
        // is taken as the last sent log naming this event id.
        shadowOf(TrackThread.TrackThreadHolder.instance.getLooper()).idleFor(Duration.ofMinutes(5));
        EventLog summary = null;
        for (EventLog log : EventSender.EventSenderHolder.instance.sent) {
            if (log.logMap.contains("\"event_id\":\"event_limit_test\"")) {
                summary = log;
            }
        }
        // "times" is 1, the single refused call out of 121 − 120, and log_tag repeats the tag from
        // the limiter's key.
        assertTrue(summary.logMap.contains("\"times\":\"1\""));
        assertTrue(summary.logMap.contains("\"log_tag\":\"128601\""));
    }

    @Test
    public void validatedNetworkRefreshesOnceAndUnregisters() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        Network network = manager.getActiveNetwork();
        NetworkChangeCallback callback = new NetworkChangeCallback(app);
        // NetworkState's static fields outlive tests, so they are set by hand; starting from false
        // makes the change to true observable.
        NetworkState.connectivityManager = manager;
        NetworkState.networkAvailable = false;
        manager.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);

        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
        // Internet capability without validation must leave the flag false and the callback still
        // registered.
        callback.onCapabilitiesChanged(network, capabilities);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkState.networkAvailable);
        assertTrue(shadowOf(manager).getNetworkCallbacks().contains(callback));

        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Once the network is validated, the callback marks it available and unregisters itself,
        // so it acts only once.
        callback.onCapabilitiesChanged(network, capabilities);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NetworkState.networkAvailable);
        assertFalse(shadowOf(manager).getNetworkCallbacks().contains(callback));
    }

    @Test
    public void uncaughtExceptionIsLoggedUnderItsTag() {
        // The handler is called directly so the test thread does not die, and the message is
        // logged after an "exception:" prefix.
        UncaughtExceptionLogger.instance.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(logs("AudioMonitor.MyUncaughtException").contains("exception:boom"));
    }
}
