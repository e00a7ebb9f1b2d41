/*
 * Robolectric tests for the settings screen, run at SDK 35. They tap real preference rows and
 * dialog buttons, then check three things: the shared preferences, the Settings.System value, and
 * the bundle held by the subtitle status provider. Much of SettingsFragment's state is static
 * (commitPanel, permissionDialog, dialogType, needCommit), as is CommonUtils.lastClickTime, and
 * setUp resets all of it so tests do not affect one another. The helpers open a screen, let the
 * main looper run with time advancing, and find rows and buttons by key or label. The
 * supported-apps tests also wait for list rows and tracking events that appear after a delay.
 */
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

import com.oplus.audiomonitor.permission.NotificationPermissionSnackBarTransparentActivity;
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyActivity;
import com.oplus.audiomonitor.settings.SettingsActivity;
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
import app.settings.SettingsFragment;
import standin.StandIns;
import standin.SubtitleStatusProvider;
import statement.CommitStatementDialog;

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
        // This is the default preferences file name, package name plus "_preferences", so the test
        // writes the same store the screen reads.
        prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
        // -1 means no dialog is pending; several tests assert that the flow returns it to this
        // value.
        SettingsFragment.dialogType = -1;
        SettingsFragment.commitPanel = null;
        SettingsFragment.permissionDialog = null;
        SettingsFragment.needCommit = true;
        // Zero puts the last accepted tap far in the past, so the first tap of every test passes
        // the quick-click guard.
        CommonUtils.lastClickTime = 0L;
    }

    // ---- helpers ----

    private ActivityController<SettingsActivity> settings;

    private SettingsFragment openSettings() {
        // Kept in a field so tests can later pause, resume or recreate the same activity.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle(100);
        return (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentByTag("setting_fragment");
    }

    private void agreed(boolean functionOn) {
        // Records consent, and the function state as 1 or 0, before the screen is opened.
        prefs.edit().putBoolean("audio_agree_commit", true).putInt("audio_function_toggle", functionOn ? 1 : 0).commit();
    }

    private static void idle(long ms) {
        // Ten rounds of draining and advancing, each by ms/10 + 1. For example, idle(50) advances
        // 10 × 6 = 60 ms and idle(500) advances 510 ms, so delayed posts slightly past the nominal
        // time still run.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10 + 1));
        }
    }

    /** Taps the list row of the preference with this key. */
    private static void tap(PreferenceFragmentCompat fragment, String key) {
        RecyclerView list = fragment.getListView();
        // The RecyclerView has no child rows until it is measured and laid out, so a 1080 × 2000
        // layout is forced first. Only rows that fit in that area can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) list.getAdapter();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Maps the row view back to its Preference through the adapter position, because rows
            // carry no keys themselves.
            Preference p = adapter.getItem(list.getChildAdapterPosition(row));
            if (key.equals(p.getKey())) {
                row.performClick();
                idle(50);
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /**
     * Searches direct children only, matching on the displayed label.
     */
    private static Button button(ViewGroup root, CharSequence text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof Button && text.toString().equals(((Button) v).getText().toString())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private CommitStatementDialog statement() {
        assertNotNull(SettingsFragment.commitPanel);
        // The panel's content view is the statement view that holds the text and the buttons.
        return (CommitStatementDialog) SettingsFragment.commitPanel.contentView;
    }

    private Bundle subtitle() {
        try (android.content.ContentProviderClient client =
                     app.getContentResolver().acquireContentProviderClient(SubtitleStatusProvider.AUTHORITY)) {
            return ((SubtitleStatusProvider) client.getLocalContentProvider()).settings;
        }
    }

    private int system(String key) {
        // -1 means the key was never written.
        return Settings.System.getInt(app.getContentResolver(), key, -1);
    }

    // ---- J1 settings screen ----

    @Test
    public void screenShowsTheStoredState() {
        agreed(true);
        prefs.edit().putBoolean("audio_function_auto_toggle", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SettingsFragment f = openSettings();
        assertEquals(app.getString(R.string.settings_title_v2), settings.get().getSupportActionBar().getTitle());
        assertTrue(f.functionToggle.isChecked());
        assertEquals(app.getString(R.string.settings_main_summary_v3_1), f.functionToggle.getSummary());
        assertTrue(f.autoToggle.isVisible() && f.autoToggle.isChecked());
        assertTrue(f.supportAppsJump.isEnabled());
        assertFalse(f.summaryJump.isVisible());
    }

    @Test
    public void notAgreedForcesTheFunctionOff() {
        // The function was stored as on without consent; opening the screen must switch it off in
        // both the preferences and Settings.System.
        prefs.edit().putInt("audio_function_toggle", 1).commit();
        SettingsFragment f = openSettings();
        assertFalse(f.functionToggle.isChecked());
        assertFalse(f.autoToggle.isVisible());
        assertFalse(f.supportAppsJump.isEnabled());
        assertEquals(0, prefs.getInt("audio_function_toggle", -1));
        assertEquals(0, system("ai_speech_auto_switch"));
    }

    // ---- J2/J3 function switch and the commitment panel ----

    @Test
    public void agreeingInThePanelEnablesTheFunction() {
        SettingsFragment f = openSettings();
        tap(f, "function_toggle");
        assertTrue(SettingsFragment.commitPanel.isShowing());
        CommitStatementDialog statement = statement();
        assertTrue(statement.getAppStatement().getText().toString().contains(app.getString(R.string.commitment_privacy_v2)));
        // Agreeing turns the function on everywhere. It also stores the default enabled packages
        // joined by '#', and sets the provider's switch to 1.
        button(statement, app.getString(R.string.commitment_ok)).performClick();
        idle(500);
        assertFalse(SettingsFragment.commitPanel.isShowing());
        assertTrue(prefs.getBoolean("audio_agree_commit", false));
        assertTrue(f.functionToggle.isChecked());
        assertEquals(1, prefs.getInt("audio_function_toggle", -1));
        assertEquals(1, system("ai_speech_auto_switch"));
        assertEquals("com.tencent.mm#com.tencent.mobileqq", CommonUtils.getEnabledPackages());
        assertEquals(1, subtitle().getInt("ai_speech_auto_switch"));
        assertEquals(-1, SettingsFragment.dialogType);
    }

    @Test
    public void cancellingThePanelKeepsTheFunctionOff() {
        SettingsFragment f = openSettings();
        tap(f, "function_toggle");
        // Cancelling must leave consent false and store the function as 0, not leave it unset.
        button(statement(), app.getString(R.string.commitment_cancel)).performClick();
        idle(500);
        assertFalse(SettingsFragment.commitPanel.isShowing());
        assertFalse(prefs.getBoolean("audio_agree_commit", false));
        assertFalse(f.functionToggle.isChecked());
        assertEquals(0, prefs.getInt("audio_function_toggle", -1));
        assertEquals(-1, SettingsFragment.dialogType);
    }

    @Test
    public void switchingOffAndTheQuickClickGuard() {
        agreed(true);
        prefs.edit().putBoolean("audio_function_auto_toggle", true).commit();
        SettingsFragment f = openSettings();
        // Switching off also clears the auto-record preference and writes 0 to the provider.
        tap(f, "function_toggle");
        assertFalse(f.functionToggle.isChecked());
        assertEquals(0, prefs.getInt("audio_function_toggle", -1));
        assertFalse(prefs.getBoolean("audio_function_auto_toggle", true));
        assertEquals(0, subtitle().getInt("ai_speech_auto_switch", -1));
        // the guard reads the wall clock: place the last accepted tap 100 ms, then 600 ms back
        CommonUtils.lastClickTime = System.currentTimeMillis() - 100;
        tap(f, "function_toggle");
        assertFalse(f.functionToggle.isChecked());
        CommonUtils.lastClickTime = System.currentTimeMillis() - 600;
        tap(f, "function_toggle");
        assertTrue(f.functionToggle.isChecked());
        assertEquals(1, prefs.getInt("audio_function_toggle", -1));
    }

    // ---- J4 privacy link of the overlay panel ----

    @Test
    public void privacyLinkHidesTheOverlayPanelUntilThePolicyCloses() {
        SettingsFragment f = openSettings();
        boolean[] called = {false};
        // Opens the panel directly with a callback; called[0] records whether the callback runs.
        SettingsFragment.showCommitDialog(settings.get(), 2038, () -> called[0] = true);
        idle(400);
        TextView text = statement().getAppStatement();
        Spanned spanned = (Spanned) text.getText();
        // The first clickable span in the statement is the privacy link.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        idle(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
        // Following the link hides the panel without running the callback.
        assertFalse(SettingsFragment.commitPanel.isShowing());
        assertFalse(called[0]);
        // Destroying a policy activity built from the recorded intent is what brings the panel
        // back and sets needCommit.
        Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().destroy();
        idle(400);
        assertTrue(SettingsFragment.needCommit);
        assertTrue(SettingsFragment.commitPanel.isShowing());
    }

    // ---- J5 auto-record switch ----

    @Test
    public void autoRecordFollowsTheSwitchWhenTheMicIsGranted() {
        agreed(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Because the mic is already granted, the dialog flag set here must not get in the way,
        // and the switch turns on directly.
        prefs.edit().putBoolean("need_show_permission_dialog", true).commit();
        SettingsFragment f = openSettings();
        tap(f, "auto_toggle");
        assertTrue(prefs.getBoolean("audio_function_auto_toggle", false));
        assertTrue(f.autoToggle.isChecked());
        assertEquals(1, subtitle().getInt("record_auto_switch"));
    }

    @Test
    public void autoRecordFirstTimeRequestsTheMic() {
        agreed(true);
        SettingsFragment f = openSettings();
        tap(f, "auto_toggle");
        ShadowActivity.PermissionsRequest request = shadowOf(settings.get()).getLastRequestedPermission();
        // The first attempt asks for the mic with request code 102 and leaves auto-record off
        // until a result arrives. It also sets the flag so that later attempts show the dialog
        // instead.
        assertEquals(102, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        assertFalse(prefs.getBoolean("audio_function_auto_toggle", false));
        assertTrue(prefs.getBoolean("need_show_permission_dialog", false));
    }

    @Test
    public void autoRecordLaterShowsTheMicDialog() {
        agreed(true);
        prefs.edit().putBoolean("need_show_permission_dialog", true).commit();
        SettingsFragment f = openSettings();
        tap(f, "auto_toggle");
        AlertDialog dialog = SettingsFragment.permissionDialog;
        assertTrue(dialog.isShowing());
        // dialogType 1 marks the mic dialog as the one showing.
        assertEquals(1, SettingsFragment.dialogType);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        // pendingPermission marks a trip to the app details screen, and the next resume checks it.
        assertTrue(f.pendingPermission);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals(-1, SettingsFragment.dialogType);
        // back from the settings page without the grant: the switch stays off
        settings.pause().resume();
        idle(50);
        assertFalse(prefs.getBoolean("audio_function_auto_toggle", true));
        assertFalse(f.pendingPermission);
    }

    @Test
    public void cancellingTheMicDialogResets() {
        agreed(true);
        prefs.edit().putBoolean("need_show_permission_dialog", true).commit();
        SettingsFragment f = openSettings();
        tap(f, "auto_toggle");
        SettingsFragment.permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertFalse(SettingsFragment.permissionDialog.isShowing());
        assertEquals(-1, SettingsFragment.dialogType);
        assertFalse(f.pendingPermission);
        // Cancelling must not start any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- J6 permission result ----

    @Test
    public void grantedMicTurnsAutoRecordOn() {
        agreed(true);
        SettingsFragment f = openSettings();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A result of 0 is PackageManager.PERMISSION_GRANTED; a granted result for code 102 turns
        // auto-record on in both the preferences and the provider.
        settings.get().onRequestPermissionsResult(102, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{0});
        assertTrue(prefs.getBoolean("audio_function_auto_toggle", false));
        assertTrue(f.autoToggle.isChecked());
        assertEquals(1, subtitle().getInt("record_auto_switch"));
    }

    @Test
    public void deniedNotificationsShowTheSnackbarOnce() {
        agreed(true);
        openSettings();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String[] asked = {Manifest.permission.POST_NOTIFICATIONS};
        // -1 is PERMISSION_DENIED. The first denial of notifications starts the snack-bar
        // activity.
        settings.get().onRequestPermissionsResult(102, asked, new int[]{-1});
        assertEquals(NotificationPermissionSnackBarTransparentActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second identical denial starts nothing, so the snack bar is shown only once.
        settings.get().onRequestPermissionsResult(102, asked, new int[]{-1});
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- J7 resume and recreate ----

    @Test
    public void recreateRestoresThePanel() {
        SettingsFragment f = openSettings();
        tap(f, "function_toggle");
        Object before = SettingsFragment.commitPanel;
        // recreate() destroys the fragment's panel, so the restored one must be a new, showing
        // instance.
        settings.recreate();
        idle(400);
        assertTrue(SettingsFragment.commitPanel != before && SettingsFragment.commitPanel.isShowing());
    }

    @Test
    public void revokedMicTurnsAutoRecordOffOnResume() {
        agreed(true);
        prefs.edit().putBoolean("audio_function_auto_toggle", true).commit();
        SettingsFragment f = openSettings();
        // RECORD_AUDIO is never granted in this test, so opening the screen alone must clear the
        // stored auto-record flag.
        assertFalse(prefs.getBoolean("audio_function_auto_toggle", true));
        assertFalse(f.autoToggle.isChecked());
    }

    // ---- J8/J9 supported apps ----

    private PreferenceFragmentCompat openSupportApps() throws InterruptedException {
        ActivityController<SupportAppsActivity> c = Robolectric.buildActivity(SupportAppsActivity.class).setup();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) c.get().getSupportFragmentManager()
                .findFragmentByTag("support_apps_fragment");
        androidx.preference.PreferenceGroup category = f.findPreference("key_application_category");
        // Rows are added after a delay, so this polls for up to 100 rounds of sleep plus idle
        // until both are present.
        for (int i = 0; i < 100 && category.getPreferenceCount() < 2; i++) {
            Thread.sleep(20);
            idle(10);
        }
        return f;
    }

    /**
     * Only the package name is set, which is enough for an installed check.
     */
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
        // The installed app gets a switch, checked because it is in enable_record_app. The one not
        // installed gets a plain row with a jump arrow that opens the store page.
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
        // Each entry is "package-flag", with 0 for the app just switched off and 1 for the one
        // still on.
        assertEquals("[com.tencent.mm-0, com.tencent.mobileqq-1]",
                Arrays.toString(subtitle().getStringArray("record_package_switch")));
        assertTrue(tracked("event_click_record_app_switch", "\"package\":\"com.tencent.mm\""));
    }

    /** Waits for the tracking thread to send an event whose parameters contain the text. */
    private static boolean tracked(String eventId, String text) throws InterruptedException {
        sender.EventSender events = sender.EventSender.EventSenderHolder.instance;
        for (int i = 0; i < 100; i++) {
            // Events are appended by another thread, so the list is read under its own lock. The
            // check is retried for up to 100 × 20 ms before giving up.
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
