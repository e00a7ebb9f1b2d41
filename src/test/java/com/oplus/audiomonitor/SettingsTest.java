package com.oplus.audiomonitor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.audiomonitor.settings.SupportAppsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;

import app.audio.util.CommonUtils;
import app.audio.util.PrefsHelper;
import standin.StandIns;
import standin.SubtitleStatusProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, the commitment panel and the supported-apps list, driven through their views. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        PrefsHelper.instance = null; // its preferences belong to the previous test's application
        prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
        CommonUtils.lastUpdateTime = 0L;
    }

    // ---- helpers ----

    private static void idle(long ms) {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10 + 1));
        }
    }

    private Bundle subtitle() {
        try (android.content.ContentProviderClient client =
                     app.getContentResolver().acquireContentProviderClient(SubtitleStatusProvider.AUTHORITY)) {
            return ((SubtitleStatusProvider) client.getLocalContentProvider()).settings;
        }
    }

    // ---- J8/J9 supported apps ----

    private PreferenceFragmentCompat openSupportApps() throws InterruptedException {
        ActivityController<SupportAppsActivity> c = Robolectric.buildActivity(SupportAppsActivity.class).setup();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) c.get().getSupportFragmentManager()
                .findFragmentByTag("support_apps_fragment");
        androidx.preference.PreferenceGroup category = f.findPreference("key_application_category");
        for (int i = 0; i < 100 && category.getPreferenceCount() < 2; i++) {
            Thread.sleep(20);
            idle(10);
        }
        return f;
    }

    private void agreed(boolean functionOn) {
        prefs.edit().putBoolean("audio_agree_commit", true).putInt("audio_function_toggle", functionOn ? 1 : 0).commit();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void supportedAppsShowASwitchOrAStoreEntry() throws Exception {
        install("com.tencent.mm");
        prefs.edit().putString("enable_record_app", "com.tencent.mm").commit();
        PreferenceFragmentCompat f = openSupportApps();
        androidx.preference.PreferenceGroup category = f.findPreference("key_application_category");
        assertEquals(2, category.getPreferenceCount());
        Preference wechat = category.getPreference(0);
        assertEquals(app.getString(R.string.tencentAppName), wechat.getTitle());
        assertTrue(((TwoStatePreference) wechat).isChecked());
        Preference qq = category.getPreference(1);
        assertFalse(qq instanceof TwoStatePreference);
        assertEquals(R.layout.custom_jump_right_layout, qq.getWidgetLayoutResource());
        qq.performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.tencent.mobileqq", market.getDataString());
    }

    @Test
    public void perAppSwitchUpdatesTheListAndTheSubtitleProvider() throws Exception {
        agreed(true);
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        prefs.edit().putString("enable_record_app", "com.tencent.mm#com.tencent.mobileqq").commit();
        PreferenceFragmentCompat f = openSupportApps();
        androidx.preference.PreferenceGroup category = f.findPreference("key_application_category");
        TwoStatePreference wechat = (TwoStatePreference) category.getPreference(0);
        wechat.performClick();
        assertFalse(wechat.isChecked());
        assertEquals("com.tencent.mobileqq", CommonUtils.getEnabledPackages());
        assertFalse(prefs.getBoolean("audio_function_wx", true));
        assertEquals("[com.tencent.mm-0, com.tencent.mobileqq-1]",
                Arrays.toString(subtitle().getStringArray("record_package_switch")));
        assertTrue(tracked("event_click_record_app_switch", "\"package\":\"com.tencent.mm\""));
    }

    /** Waits for the tracking thread to send an event whose parameters contain the text. */
    private static boolean tracked(String eventId, String text) throws InterruptedException {
        sender.EventSender events = sender.EventSender.EventSenderHolder.instance;
        for (int i = 0; i < 100; i++) {
            synchronized (events.sent) {
                for (tracklog.EventLog log : events.sent) {
                    if (eventId.equals(log.eventId) && String.valueOf(log.logMap).contains(text)) {
                        return true;
                    }
                }
            }
            Thread.sleep(20);
        }
        return false;
    }
}
