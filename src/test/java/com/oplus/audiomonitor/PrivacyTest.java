/*
 * Robolectric tests for the privacy policy page, run with native graphics so that text layout and
 * spans behave as on a device. The page fills a vertical container with text blocks. These tests
 * check that the blocks appear in order, that the brand paragraph and address follow the device,
 * that the download line is formatted for the locale, that saving writes the statement into
 * Downloads and shows a snack bar, and that each link starts the right activity. Most tests build
 * the page with start() and find blocks by their index among the TextView children. setUp and
 * tearDown save and restore the global Locale and Build.MANUFACTURER, which some tests change.
 */
package com.oplus.audiomonitor;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.Insets;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.coui.appcompat.toolbar.COUIToolbar;
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyActivity;
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.privacy.PolicyDownloadButtonView;
import app.settings.SettingsFragment;
import com.coui.appcompat.panel.COUIBottomSheetDialog;
import span.ClickableSpanHelper;
import standin.StandIns;
import util.EnableAppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyTest {
    /**
     * Package name that the enable dialog and the statement intents are expected to target first.
     */
    private static final String BOOTREG = "com.coloros.bootreg";
    /**
     * Package that handles the legal-notices intent when the first package is absent.
     */
    private static final String MANUAL = "com.oplus.opusermanual";

    private Application app;
    /**
     * Captured when the instance is created, so tearDown can restore the default after a test
     * switches locales.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Saved for the same reason: one test overwrites this static field by reflection, and it would
     * otherwise leak into later tests.
     */
    private final String manufacturer = Build.MANUFACTURER;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // Build.MANUFACTURER is a static final field, so it is written back by reflection rather
        // than by assignment.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    private PrivacyPolicyActivity start() {
        return Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
    }

    /**
     * Only TextView children are kept, so non-text children such as spacers do not shift the
     * indices. Index 0 is the title, 1 the download line, 3 the brand paragraph, 24 part 6 and 25
     * the address.
     */
    private static List<TextView> blocks(PrivacyPolicyActivity activity) {
        LinearLayoutCompat container = activity.findViewById(R.id.container);
        List<TextView> views = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextView) {
                views.add((TextView) container.getChildAt(i));
            }
        }
        return views;
    }

    private static List<String> texts(PrivacyPolicyActivity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : blocks(activity)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Renders the resource as legacy HTML and keeps only the plain text, so expected values match
     * what the view displays with the markup stripped.
     */
    private String html(int id, Object... args) {
        return HtmlCompat.fromHtml(app.getString(id, args), HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * Sorting by start position makes the index count links from left to right, whatever order
     * getSpans returns them in. An index past the last link throws.
     */
    private static ClickableSpanHelper link(TextView view, int index) {
        Spanned text = (Spanned) view.getText();
        ClickableSpanHelper[] spans = text.getSpans(0, text.length(), ClickableSpanHelper.class);
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return spans[index];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageShowsTheStatementInOrderUnderTheSystemBars() {
        PrivacyPolicyActivity activity = start();
        // The same formatted date fills both placeholders of the download string.
        String date = "Feb 27, 2024";
        assertEquals(Arrays.asList(
                app.getString(R.string.commitment_privacy_v2),
                html(R.string.privacy_policy_download, date, date),
                app.getString(R.string.privacy_policy_content_title),
                html(R.string.privacy_policy_content_1_oppo_v2_new),
                html(R.string.privacy_policy_content_2),
                app.getString(R.string.privacy_policy_p1_title),
                html(R.string.privacy_policy_p1_content),
                app.getString(R.string.privacy_policy_p1_1_title),
                app.getString(R.string.privacy_policy_p1_1_1_title),
                html(R.string.privacy_policy_p1_1_1_content),
                app.getString(R.string.privacy_policy_p1_2_title),
                html(R.string.privacy_policy_p1_3_content),
                app.getString(R.string.privacy_policy_p2_title),
                app.getString(R.string.privacy_policy_p2_1_title),
                html(R.string.privacy_policy_p2_1_content),
                app.getString(R.string.privacy_policy_p2_2_title),
                html(R.string.privacy_policy_p2_2_content),
                app.getString(R.string.privacy_policy_p3_title),
                html(R.string.privacy_policy_p3_1_content),
                app.getString(R.string.privacy_policy_p4_title),
                html(R.string.privacy_policy_p4_content_v2),
                app.getString(R.string.privacy_policy_p5_title),
                html(R.string.privacy_policy_p5_content_v2),
                app.getString(R.string.privacy_policy_p6_title),
                html(R.string.privacy_policy_p6_content_1) + "\n" + html(R.string.privacy_policy_p6_content_2_oppo),
                html(R.string.privacy_policy_address_oppo_v2)), texts(activity));

        List<TextView> blocks = blocks(activity);
        assertEquals(Gravity.CENTER, blocks.get(0).getGravity());
        // The mask removes the vertical gravity bits, so only the horizontal alignment of the
        // address block is compared.
        assertEquals(Gravity.END, blocks.get(25).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        // The bold run of the brand paragraph is medium weight and takes the text colour.
        Spanned brand = (Spanned) blocks.get(3).getText();
        ForegroundColorSpan[] colours = brand.getSpans(0, brand.length(), ForegroundColorSpan.class);
        assertEquals(1, colours.length);
        // Exactly one colour span is expected: black at 85% alpha over the bold run.
        assertEquals(Color.argb(0.85f, 0f, 0f, 0f), colours[0].getForegroundColor());
        assertNotNull(((COUIToolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());

        View root = activity.findViewById(R.id.root_layout);
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 40, 0, 30)).build();
        ViewCompat.dispatchApplyWindowInsets(root, insets);
        assertEquals(Arrays.asList(0, 40, 0, 30),
                Arrays.asList(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom()));
        assertEquals(app.getColor(R.color.coui_color_background_with_card), activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void brandParagraphAndAddressFollowTheDevice() {
        List<String> texts = texts(start());
        assertEquals(html(R.string.privacy_policy_content_1_oppo_v2_new), texts.get(3));
        assertEquals(html(R.string.privacy_policy_address_oppo_v2), texts.get(25));

        // With this feature declared, the page switches to the alternative brand paragraph and
        // address.
        shadowOf(app.getPackageManager()).setSystemFeature("oplus.companyname.not.support", true);
        texts = texts(start());
        assertEquals(html(R.string.privacy_policy_content_1_oneplus_v2_new), texts.get(3));
        assertEquals(html(R.string.privacy_policy_address_one), texts.get(25));

        // The manufacturer wins over the feature.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Realme");
        texts = texts(start());
        assertEquals(html(R.string.privacy_policy_content_1_realme_v2_new), texts.get(3));
        assertEquals(html(R.string.privacy_policy_address_realme), texts.get(25));
    }

    @Test
    public void downloadLineShowsTheDateOfTheLocale() {
        PrivacyPolicyActivity activity = start();
        PrivacyPolicyInfoFragment fragment = (PrivacyPolicyInfoFragment)
                activity.getSupportFragmentManager().findFragmentByTag("privacy_info_fragment");
        LinearLayoutCompat container = activity.findViewById(R.id.container);
        // Each case pairs a language tag with the date text expected in both placeholders. The
        // three Chinese tags differ in spacing, and the last case expects the same form as the
        // default page.
        String[][] cases = {
                {"zh-CN", "2024年2月27日"},
                {"zh-HK", "2024年2月27日"},
                {"zh-TW", "2024 年 2 月 27 日"},
                {"de-DE", "Feb 27, 2024"},
        };
        for (String[] c : cases) {
            Locale.setDefault(Locale.forLanguageTag(c[0]));
            // A fresh TextView per locale means the text cannot carry over from an earlier case;
            // invoke fills in the download line.
            TextView line = new TextView(activity);
            new PolicyDownloadButtonView(fragment, container).invoke(line);
            // The language tag is the assertion message, so a failure names the locale.
            assertEquals(c[0], html(R.string.privacy_policy_download, c[1], c[1]), line.getText().toString());
        }
    }

    /** Taps the link in the download line and waits for the snack bar. */
    private View save(PrivacyPolicyActivity activity) throws InterruptedException {
        // The bar from an earlier save may still be found by id, so it is remembered and skipped
        // when waiting for the new one.
        View old = activity.findViewById(R.id.snack_bar);
        TextView line = blocks(activity).get(1);
        link(line, 0).onClick(line);
        // Real sleeps between looper drains give work off the main looper time to post the bar,
        // for up to 100 × 20 ms, about 2 s, before the test fails.
        for (int i = 0; i < 100; i++) {
            idle();
            View bar = activity.findViewById(R.id.snack_bar);
            if (bar != null && bar != old && bar.isShown()) {
                return bar;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no snack bar");
    }

    @Test
    public void saveReplacesTheStatementInDownloadsAndShowsTheSnackBar() throws Exception {
        PrivacyPolicyActivity activity = start();
        // a user's own file whose name starts like the statement's stays
        String name = app.getString(R.string.commitment_privacy_v2);
        ContentValues notes = new ContentValues();
        notes.put(MediaStore.Downloads.DISPLAY_NAME, name + " notes");
        notes.put(MediaStore.Downloads.MIME_TYPE, "text/plain");
        app.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, notes);
        View first = save(activity);
        // The bar goes after 5 s; the second save replaces the first file.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertFalse(first.isShown());
        // After two saves, exactly one statement file and the user's file may remain, which shows
        // that the second save replaced the first file.
        View bar = save(activity);

        LinearLayoutCompat container = activity.findViewById(R.id.container);
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // The expected file body is every text block in order, with two newlines for each
            // child that is not a TextView.
            expected.append(child instanceof TextView ? ((TextView) child).getText() : "\n\n");
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String[] files = dir.list();
        Arrays.sort(files);
        assertEquals(Arrays.asList(name + " notes.txt", name + ".txt"), Arrays.asList(files));
        assertEquals(expected.toString(), new String(Files.readAllBytes(new File(dir, name + ".txt").toPath()), StandardCharsets.UTF_8));

        assertEquals(app.getString(R.string.privacy_policy_download_success),
                ((TextView) bar.findViewById(R.id.snack_bar_text)).getText().toString());
        assertEquals(app.getString(R.string.privacy_policy_download_success_to_preview),
                ((TextView) bar.findViewById(R.id.snack_bar_action)).getText().toString());
        // The bar is expected to sit dp50 above the bottom edge.
        assertEquals(app.getResources().getDimensionPixelOffset(R.dimen.dp50),
                ((RelativeLayout.LayoutParams) bar.getLayoutParams()).bottomMargin);
    }

    @Test
    public void previewOpensTheFileManagerElseTheDocumentPicker() throws Exception {
        PrivacyPolicyActivity activity = start();
        save(activity).findViewById(R.id.snack_bar_action).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        // The first preview goes to the file manager's browse action, which is given the Downloads
        // directory as a string extra.
        assertEquals("oppo.filemanager.intent.action.BROWSER_FILE", browse.getAction());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                browse.getStringExtra("CurrentDir"));

        // Without a file manager, the document picker opens at the saved file.
        shadowOf(app).checkActivities(true);
        Intent picker = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("text/plain");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "picker";
        info.activityInfo.name = "picker.Open";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, info);
        save(activity).findViewById(R.id.snack_bar_action).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, opened.getAction());
        assertEquals("text/plain", opened.getType());
        // The picker must open inside MediaStore, at the saved file's content URI.
        Uri uri = opened.getParcelableExtra("android.provider.extra.INITIAL_URI");
        assertEquals(MediaStore.AUTHORITY, uri.getAuthority());
        // Only the picker launch is recorded; the failed file-manager attempt leaves nothing in
        // the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Installs a bare package and sets it enabled or disabled by the user, so the page's checks
     * see it as present either way.
     */
    private void install(String packageName, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setApplicationEnabledSetting(packageName, enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
    }

    /** Taps the statement link of part 6 and returns the activity started, if any. */
    private Intent tapStatement(PrivacyPolicyActivity activity) {
        // Block 24 is part 6; its first link opens the system statement and its second opens the
        // web page.
        TextView part6 = blocks(activity).get(24);
        link(part6, 0).onClick(part6);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void statementLinkOpensTheSystemStatementOrAsksToEnableIt() {
        ActivityController<PrivacyPolicyActivity> controller = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        PrivacyPolicyActivity activity = controller.get();
        // Neither statement app: the enable dialog, whose positive button opens the app's details.
        assertNull(tapStatement(activity));
        Dialog dialog = EnableAppUtil.enableDialog;
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:" + BOOTREG, details.getDataString());
        assertFalse(dialog.isShowing());

        // A disabled MANUAL starts nothing and shows no dialog.
        install(MANUAL, false);
        assertNull(tapStatement(activity));
        assertFalse(EnableAppUtil.enableDialog.isShowing());

        // Once MANUAL is enabled, the legal-notices intent goes to it with notice type 3.
        install(MANUAL, true);
        Intent legal = tapStatement(activity);
        assertEquals("android.oem.intent.action.OP_LEGAL", legal.getAction());
        assertEquals(MANUAL, legal.getPackage());
        assertEquals(3, legal.getIntExtra("op_legal_notices_type", 0));

        // With BOOTREG enabled, its statement page is opened with flag 2, ahead of MANUAL.
        install(BOOTREG, true);
        Intent statement = tapStatement(activity);
        assertEquals("com.oplus.bootreg.activity.statementpage", statement.getAction());
        assertEquals(BOOTREG, statement.getPackage());
        assertEquals(2, statement.getIntExtra("statement_intent_flag", 0));

        // Installed but turned off: the enable dialog again, which a pause dismisses.
        install(BOOTREG, false);
        assertNull(tapStatement(activity));
        assertTrue(EnableAppUtil.enableDialog.isShowing());
        // Pausing the page must dismiss the enable dialog.
        controller.pause();
        assertFalse(EnableAppUtil.enableDialog.isShowing());
    }

    @Test
    public void webLinkOpensTheBrowser() {
        PrivacyPolicyActivity activity = start();
        TextView part6 = blocks(activity).get(24);
        link(part6, 1).onClick(part6);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/privacy", view.getDataString());
    }

    @Test
    public void backArrowLeavesTheScreen() {
        ActivityController<PrivacyPolicyActivity> controller = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        COUIToolbar toolbar = controller.get().findViewById(R.id.toolbar);
        // The navigation arrow is an ImageButton child of the toolbar, so every such child is
        // clicked rather than looking it up by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void closingTheScreenShowsTheWaitingCommitmentPanelAgain() {
        ActivityController<PrivacyPolicyActivity> controller = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        // These statics stand for a commitment panel opened from settings and waiting behind this
        // page. needCommit starts false so the test can see destruction set it back to true.
        SettingsFragment.panelWindowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        SettingsFragment.commitPanel = new COUIBottomSheetDialog(controller.get());
        SettingsFragment.needCommit = false;
        try {
            // Destroying the page is what re-shows the waiting panel.
            controller.pause().stop().destroy();
            assertTrue(SettingsFragment.needCommit);
            assertTrue(SettingsFragment.commitPanel.isShowing());
        } finally {
            // The panel and window type are static, so they are cleared even when an assertion
            // fails, or later tests would inherit a showing dialog.
            SettingsFragment.commitPanel.dismiss();
            SettingsFragment.commitPanel = null;
            SettingsFragment.panelWindowType = 0;
        }
    }
}
