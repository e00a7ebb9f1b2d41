/*
 * Drives the settings screen: a main function toggle, an auto-record toggle and two jump entries,
 * all backed by PrefsHelper keys and a system setting. Turning the function on first requires
 * agreement to a commitment statement shown in a bottom-sheet panel. The panel's dismissal
 * callback either enables the function or unchecks the toggle. The auto toggle needs the
 * record-audio permission, which is requested through a dialog that can send the user to system
 * settings. The open dialog is tracked in static dialogType, saved across recreation and reopened
 * by onResume. onResume also resyncs the auto toggle with the real permission state and refreshes
 * every preference through updatePreferences.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.coui.appcompat.panel.COUIBottomSheetDialog;
import com.coui.appcompat.preference.COUIJumpPreference;
import com.coui.appcompat.preference.COUIPreferenceCategory;
import com.coui.appcompat.preference.COUISwitchPreference;
import com.oplus.audiomonitor.AudioApplication;
import com.oplus.audiomonitor.R;
import com.oplus.audiomonitor.settings.SupportAppsActivity;

import common.AppConfig;

import logging.ErrorLogger;

import app.audio.util.AudioLog;
import app.audio.util.CommonUtils;
import app.audio.util.FunctionToggleUtils;
import app.audio.util.PermissionUtils;
import app.audio.util.PrefsHelper;

import app.config.CloudConfigController;

import app.permission.snackbar.DialogDismissListener;

import span.ClickableSpanHelper;

import dialog.PermissionDialogBuilder;

import statement.CommitStatementDialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Settings page: function toggles, the commitment statement panel
 * and the microphone permission dialog.
 */
public class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Means there is no dialog to restore. It is package-visible so PermissionDismissListener can
     * reset dialogType to it.
     */
    static final int DIALOG_TYPE_NONE = -1; // 表示没有弹窗
    private static final int DIALOG_TYPE_COMMIT = 0; // 表示声明弹窗
    private static final int DIALOG_TYPE_PERMISSION = 1; // 表示权限弹窗
    private static final String TAG = "SettingsFragment";
    /**
     * Bundle key under which onSaveInstanceState stores dialogType and setupPreferences reads it
     * back.
     */
    private static final String EXTRA_SHOW_DIALOG_TYPE = "showDialogType";
    /**
     * Static so the open dialog survives recreation: onSaveInstanceState saves it and
     * setupPreferences restores it.
     */
    public static int dialogType = DIALOG_TYPE_NONE;
    /**
     * PrivacyPolicyClickListener clears this before it dismisses the panel to open the policy
     * page.
     */
    public static boolean needCommit = true;
    /**
     * Window type the commit panel was last shown with; -100 means the default type was kept. The
     * privacy link handler dismisses the panel only when this differs from -100.
     */
    public static int panelWindowType;

    /**
     * Held statically, like commitPanel, so dismissDialogs can close it and the show methods can
     * detect an instance that is already showing.
     */
    public static AlertDialog permissionDialog;
    public static COUIBottomSheetDialog commitPanel;

    /**
     * Set when the user is sent to system permission settings; onResume reads it on return to sync
     * the auto toggle.
     */
    public boolean pendingPermission = false;

    /**
     * These six preferences are looked up by key in setupPreferences and stay null until then;
     * every handler below assumes that has run.
     */
    public COUIPreferenceCategory functionCategory;
    public COUIPreferenceCategory aiCategory;
    public COUISwitchPreference functionToggle;
    public COUISwitchPreference autoToggle;
    public COUIJumpPreference supportAppsJump;
    public COUIJumpPreference summaryJump;

    /**
     * Records whether the user chose to go to settings. Only on true does it open the system
     * permission page for RECORD_AUDIO; onResume then copies the real permission state into the
     * auto-toggle pref.
     */
    public static void handleRecordPermission(SettingsFragment settingsFragment, boolean pending) {
        settingsFragment.pendingPermission = pending;
        if (pending) {
            ArrayList arrayList = new ArrayList();
            arrayList.add("android.permission.RECORD_AUDIO");
            PermissionUtils.openPermissionSettings(settingsFragment.getActivity(), arrayList);
        }
    }

    /**
     * Closes both dialogs, drops the references and resets dialogType, so onResume does not reopen
     * either one.
     */
    public static void dismissDialogs() {
        COUIBottomSheetDialog panel = commitPanel;
        if (panel != null) {
            panel.dismiss(false);
            commitPanel = null;
        }
        AlertDialog dialog = permissionDialog;
        if (dialog != null) {
            dialog.dismiss();
            permissionDialog = null;
        }
        dialogType = DIALOG_TYPE_NONE;
    }

    /**
     * Does nothing when the third-party summary flag is off or a panel is already showing.
     * Otherwise it builds the statement text with a clickable privacy link and shows it in a
     * fixed, non-draggable panel. dismissListener runs when the panel closes.
     */
    public static void showCommitDialog(ContextThemeWrapper context, int windowType, DismissCallback dismissListener) {
        if (!CloudConfigController.isOpenThirdSummary) {
            AudioLog.debug(TAG, "showCommitDialog not open third summary");
            return;
        }
        COUIBottomSheetDialog dialog = commitPanel;
        if (dialog != null && dialog.isShowing()) {
            AudioLog.debug(TAG, "showCommitDialog dialog is showing");
            return;
        }

        // Each call creates a new panel and replaces the static reference, so an earlier panel
        // that is no longer showing is dropped.
        commitPanel = new COUIBottomSheetDialog(context);
        // -100 keeps the dialog's default window type; any other value is applied to the window
        // before showing.
        if (windowType != -100) {
            commitPanel.getWindow().setType(windowType);
        }
        // Remembered so the privacy link handler knows whether to dismiss the panel when it opens
        // the policy.
        panelWindowType = windowType;

        COUIBottomSheetDialog panel = commitPanel;
        String contentFormat = context.getString(R.string.commitment_content_v2_new1);
        String privacyText = context.getString(R.string.commitment_privacy_v2);
        // The privacy label is substituted into the content template, and trim() removes
        // surrounding whitespace before the label's offset is searched.
        String content = String.format(contentFormat, privacyText).trim();

        ClickableSpanHelper clickableSpanHelper = new ClickableSpanHelper(context);
        // The span range below starts at this offset; a -1 result would make setSpan throw.
        int start = content.indexOf(privacyText);
        clickableSpanHelper.callback = new PrivacyPolicyClickListener(context);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        // The span covers start to start+length, e.g. start 12 and length 8 give 12..20.
        spannableStringBuilder.setSpan(clickableSpanHelper, start, privacyText.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        CommitStatementDialog commitStatementDialog = new CommitStatementDialog(context);
        commitStatementDialog.setTitleText(context.getText(R.string.commitment_title));
        commitStatementDialog.setButtonText(context.getString(R.string.commitment_ok));
        commitStatementDialog.setExitButtonText(context.getString(R.string.commitment_cancel));
        commitStatementDialog.setAppStatement(spannableStringBuilder);
        TextView appStatement = commitStatementDialog.getAppStatement();
        // After the first layout, this caps the statement area at the text's measured height when
        // that is below the screen height.
        appStatement.getViewTreeObserver().addOnGlobalLayoutListener(new StatementLayoutListener(appStatement, commitStatementDialog));
        // LinkMovementMethod is what makes the clickable privacy span respond to taps.
        commitStatementDialog.getAppStatement().setMovementMethod(LinkMovementMethod.getInstance());
        commitStatementDialog.setButtonListener(new CommitButtonListener());
        panel.setContentView(commitStatementDialog);
        // With outside touches and dragging both disabled, the panel closes only through its own
        // controls or a system dismissal.
        commitPanel.setCanceledOnTouchOutside(false);
        commitPanel.getSheetBehavior().setDraggable(false);
        // Hides the drag handle.
        commitPanel.contentLayout.getDragView().setVisibility(View.GONE);
        ViewGroup container = (ViewGroup) commitPanel.contentView.getParent();
        // Only the top padding changes, to the M11 margin; start, end and bottom keep their
        // current values.
        container.setPaddingRelative(container.getPaddingStart(), context.getResources().getDimensionPixelOffset(R.dimen.color_margin_M11), container.getPaddingEnd(), container.getPaddingBottom());
        // The listener forwards the dismissal to dismissListener, which enables the function or
        // unchecks the toggle.
        commitPanel.setOnDismissListener(new DialogDismissListener(1, dismissListener));
        commitPanel.show();
        // Set only after show(), so onResume reopens the panel.
        dialogType = DIALOG_TYPE_COMMIT;
    }

    /**
     * Acts only on request code 102 with non-empty permission and result arrays. For RECORD_AUDIO
     * it turns the auto toggle and its pref on if the permission is now held. For a denied
     * POST_NOTIFICATIONS it shows a snackbar. If the auto toggle ends up checked, 1 is saved to
     * the subtitle setting record_auto_switch. Other request codes do nothing.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AudioLog.debug(TAG, "onRequestPermissionsResult: requestCode = " + requestCode);
        if (requestCode == 102 && permissions.length > 0 && grantResults.length > 0) {
            for (String item : permissions) {
                if ("android.permission.RECORD_AUDIO".equals(item)) {
                    // This checks the live permission instead of grantResults, so the order of the
                    // results does not matter.
                    if (PermissionUtils.hasRecordAudioPermission()) {
                        PrefsHelper.getInstance().putBoolean("audio_function_auto_toggle", true);
                        autoToggle.setChecked(true);
                    }
                } else if ("android.permission.POST_NOTIFICATIONS".equals(item)
                        && AudioApplication.appContext.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_DENIED) {
                    PermissionUtils.showNotificationPermissionSnackBar(getActivity());
                }
            }
            if (autoToggle.isChecked()) {
                CommonUtils.saveSettingToSubtitle(1, getActivity(), "record_auto_switch");
                return;
            }
            return;
        }
    }

    @Override
    public final void onResume() {
        AudioLog.debug(TAG, "onResume() ");
        // Without the record permission, the auto-toggle pref is forced off, for example after the
        // user revokes it in system settings.
        if (!PermissionUtils.hasRecordAudioPermission()) {
            if (PrefsHelper.getInstance().getBoolean("audio_function_auto_toggle")) {
                PrefsHelper.getInstance().putBoolean("audio_function_auto_toggle", false);
            }
        }
        // On return from system settings, the pref takes the actual permission state: granted
        // there gives true, still denied gives false.
        if (pendingPermission) {
            PrefsHelper.getInstance().putBoolean("audio_function_auto_toggle", PermissionUtils.hasRecordAudioPermission());
            pendingPermission = false;
        }
        // Restores whichever dialog was open. The commit panel is rebuilt. The permission dialog
        // is closed with the pref set on if permission was granted meanwhile, and otherwise shown
        // again.
        if (dialogType != DIALOG_TYPE_COMMIT) {
            if (dialogType == DIALOG_TYPE_PERMISSION) {
                if (PermissionUtils.hasRecordAudioPermission()) {
                    dismissDialogs();
                    PrefsHelper.getInstance().putBoolean("audio_function_auto_toggle", true);
                } else {
                    showPermissionsDialog();
                }
            }
        } else {
            showCommitDialog(getActivity(), -100, dismissListener);
        }
        // Runs after the pref changes above so the toggles show their final values.
        updatePreferences();
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(EXTRA_SHOW_DIALOG_TYPE, dialogType);
    }

    @Override
    public final void onStop() {
        AudioLog.debug(TAG, "onStop() ");
        super.onStop();
    }

    /**
     * Turns the main function on in the toggle, the pref and the ai_speech_auto_switch system
     * setting, then refreshes preferences. It sets the first two default record packages to the
     * third-party summary flag and syncs the switch state to the subtitle settings.
     */
    public final void enableFunction() {
        functionToggle.setChecked(true);
        PrefsHelper.getInstance().putInt("audio_function_toggle", 1);
        Settings.System.putInt(AudioApplication.appContext.getContentResolver(),
                "ai_speech_auto_switch", 1);
        updatePreferences();
        // Set once; later calls find it already true and skip the write.
        if (!PrefsHelper.getInstance().getBoolean("has_load_auto_open")) {
            PrefsHelper.getInstance().putBoolean("has_load_auto_open", true);
        }
        String[] strArr = CommonUtils.defaultRecordPackages;
        // Only the first two entries of defaultRecordPackages are touched, so the array must hold
        // at least two.
        for (int i = 0; i < 2; i++) {
            CommonUtils.setPackageEnabled(strArr[i], CloudConfigController.isOpenThirdSummary);
        }
        CommonUtils.saveSettingToSubtitle(1,getActivity(),"ai_speech_auto_switch");
        CommonUtils.syncRecordSwitchesToSubtitle(getActivity());
    }

    @Override
    public final int getTitleResId() {
        return R.string.settings_title_v2;
    }

    /**
     * Restores dialogType from the saved bundle, inflates the settings XML, binds the six
     * preferences and registers this fragment as their listener. Without a stored commitment
     * agreement, the function is forced off in the toggle, the pref and the system setting.
     */
    @Override
    @SuppressLint({"ResourceAsColor"})
    public final View setupPreferences(View view, Bundle bundle) {
        // Only a recreated fragment gets a bundle; on a first start, dialogType keeps its current
        // static value.
        if (bundle != null) {
            dialogType = bundle.getInt(EXTRA_SHOW_DIALOG_TYPE, DIALOG_TYPE_NONE);
        }

        addPreferencesFromResource(R.xml.settings_fragment);
        functionCategory = (COUIPreferenceCategory) findPreference("key_function_category");
        aiCategory = (COUIPreferenceCategory) findPreference("key_function_ai_category");
        functionToggle = (COUISwitchPreference) findPreference("function_toggle");
        autoToggle = (COUISwitchPreference) findPreference("auto_toggle");
        supportAppsJump = (COUIJumpPreference) findPreference("support_apps");
        summaryJump = (COUIJumpPreference) findPreference("jump_summary_setting");
        // Toggles get change listeners and jump entries get click listeners, all routed to this
        // fragment's handlers below.
        functionToggle.setOnPreferenceChangeListener(this);
        autoToggle.setOnPreferenceChangeListener(this);
        supportAppsJump.setOnPreferenceClickListener(this);
        summaryJump.setOnPreferenceClickListener(this);
        if (!PrefsHelper.getInstance().getBoolean("audio_agree_commit")) {
            functionToggle.setChecked(false);
            PrefsHelper.getInstance().putInt("audio_function_toggle", 0);
            Settings.System.putInt(AudioApplication.appContext.getContentResolver(),
                    "ai_speech_auto_switch", 0);
        }
        return view;
    }

    /**
     * Always returns false, so the framework never applies the new value itself. Each branch sets
     * the checked state explicitly where it accepts the change.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object serializable) {
        AudioLog.debug(TAG, "onPreferenceChange: " + preference.getKey() + serializable);
        String key = preference.getKey();
        switch (key) {
            case "function_toggle":
                // taps within 500 ms of the previous one are ignored
                long currentTimeMillis = System.currentTimeMillis();
                boolean repeated;
                // With Math.abs, a clock moved back by under 500 ms also counts as a repeat.
                // Example: last tap at 1000 ms and this one at 1300 gives 300 < 500, so the tap is
                // ignored and lastClickTime stays 1000.
                if (Math.abs(currentTimeMillis - CommonUtils.lastClickTime) < 500L) {
                    repeated = true;
                } else {
                    CommonUtils.lastClickTime = currentTimeMillis;
                    repeated = false;
                }
                if (!repeated) {
                    Boolean bool = (Boolean) serializable;
                    CommonUtils.reportSwitchEvent("event_click_ai_speech_auto_switch", bool);
                    boolean checked = bool.booleanValue();
                    // Without agreement, the panel is shown instead and the toggle stays unchanged
                    // until dismissListener acts.
                    if (!PrefsHelper.getInstance().getBoolean("audio_agree_commit")) {
                        showCommitDialog(getActivity(), -100, dismissListener);
                    } else if (checked) {
                        enableFunction();
                    } else {
                        // Switching off also clears the auto-toggle pref and saves 0 for
                        // ai_speech_auto_switch in the subtitle settings.
                        functionToggle.setChecked(false);
                        PrefsHelper.getInstance().putInt("audio_function_toggle", 0);
                        PrefsHelper.getInstance().putBoolean("audio_function_auto_toggle", false);
                        updatePreferences();
                        CommonUtils.saveSettingToSubtitle(0,getActivity(),"ai_speech_auto_switch");
                    }
                }
                break;
            case "auto_toggle":
                // When need_show_permission_dialog is set, a missing permission shows the
                // explanation dialog and leaves the toggle unchanged.
                if (PrefsHelper.getInstance().getBoolean("need_show_permission_dialog")) {
                    if (!PermissionUtils.hasRecordAudioPermission()) {
                        showPermissionsDialog();
                    } else {
                        PrefsHelper.getInstance().putBoolean("audio_function_auto_toggle", (Boolean) serializable);
                        autoToggle.setChecked((Boolean) serializable);
                        CommonUtils.reportSwitchEvent("event_click_record_auto_switch", (Boolean) serializable);
                        // The subtitle setting gets 1 for on and 0 for off.
                        CommonUtils.saveSettingToSubtitle(((Boolean) serializable).booleanValue() ? 1 : 0, getActivity(), "record_auto_switch");
                    }
                }
                else {
                    // The result of the request arrives later in onRequestPermissionsResult. The
                    // change below is applied only if the permission is already held.
                    PermissionUtils.checkAndRequestPermissions(getActivity());

                    if (PermissionUtils.hasRecordAudioPermission()) {
                        PrefsHelper.getInstance().putBoolean("audio_function_auto_toggle", (Boolean) serializable);
                        autoToggle.setChecked((Boolean) serializable);
                        CommonUtils.reportSwitchEvent("event_click_record_auto_switch", (Boolean) serializable);
                        CommonUtils.saveSettingToSubtitle(((Boolean) serializable).booleanValue() ? 1 : 0, getActivity(), "record_auto_switch");
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Opens the supported-apps screen or the accessibility assistant's settings. Each is skipped
     * when AppConfig.isQuickClick returns true, and other keys do nothing. Returns false.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AudioLog.debug(TAG, "onPreferenceClick: " + preference.getKey());
        String key = preference.getKey();
        switch (key) {
            case "support_apps":
                if (!AppConfig.isQuickClick()) {
                    startActivity(new Intent(getActivity(), SupportAppsActivity.class));
                }
                break;
            // The default label sits before the last case, but it still matches only keys that no
            // case names.
            default:
                break;
            case "jump_summary_setting":
                // startActivity throws if no app handles the action; the catch logs that and keeps
                // the screen running.
                try {
                    if (!AppConfig.isQuickClick()) {
                        Intent intent = new Intent();
                        intent.setPackage("com.coloros.accessibilityassistant");
                        intent.setAction("action.oplus.accessibilityassistant.call.settings");
                        intent.putExtra("from","threeRecord");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    ErrorLogger.logException("onPreferenceClick Exception e : ", e, TAG);
                }
                break;
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        AudioLog.debug(TAG, "onDestroy() ");
        // Closes any open dialog and clears the static references. onSaveInstanceState has already
        // stored dialogType, so on recreation setupPreferences restores it from the bundle.
        dismissDialogs();
        super.onDestroy();
    }

    /**
     * A listener to handle the dismissal of the commitment panel.
     */
    public final DismissCallback dismissListener = () -> {
        // The agreement pref decides the outcome: false unchecks the toggle, and true refreshes
        // the config and enables the function.
        boolean agreedToCommit = PrefsHelper.getInstance().getBoolean("audio_agree_commit");
        if (!agreedToCommit) {
            functionToggle.setChecked(false);
        } else {
            // The config is refreshed before enableFunction, which reads isOpenThirdSummary.
            CloudConfigController.refreshConfig(getActivity());
            enableFunction();
        }
        // Reset whatever the choice, so onResume does not reopen the panel.
        SettingsFragment.dialogType = DIALOG_TYPE_NONE;
    };

    /**
     * Callback interface for when a dialog is dismissed.
     */
    public interface DismissCallback {
        /**
         * Invoked through DialogDismissListener once the commit panel has closed.
         */
        void onDismiss();
    }

    /**
     * Shows the microphone permission dialog unless one is already showing. The positive button
     * sets pendingPermission and opens system settings, while the negative button and cancelling
     * only clear it. Any dismissal resets dialogType through PermissionDismissListener.
     */
    public final void showPermissionsDialog() {
        AlertDialog dialog = permissionDialog;
        if (dialog != null && dialog.isShowing()) {
            AudioLog.debug(TAG, "showPermissionsDialog dialog is showing");
            return;
        }

        PermissionDialogBuilder permissionDialogBuilder = new PermissionDialogBuilder(getActivity());
        permissionDialogBuilder.setTitle(R.string.microphone_permission_open);
        permissionDialogBuilder.setMessage(R.string.recorder_permission_describe_v2);
        DialogInterface.OnClickListener onClickListener = (dialog1, i) -> handleRecordPermission(this, true);
        permissionDialogBuilder.setPositiveButton(R.string.app_name_settings, onClickListener);
        DialogInterface.OnClickListener onClickListener2 = (dialog1, i) -> handleRecordPermission(this, false);
        permissionDialogBuilder.setNegativeButton(R.string.cancel, onClickListener2);
        permissionDialogBuilder.setOnCancelListener(dialog1 -> handleRecordPermission(this, false));
        permissionDialogBuilder.setOnDismissListener(new PermissionDismissListener());
        permissionDialog = permissionDialogBuilder.create();
        // Back cancels the dialog through the cancel listener, but outside touches do not close
        // it.
        permissionDialog.setCancelable(true);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.show();
        // Set after show(), so only a dialog that actually opened is restored by onResume.
        dialogType = DIALOG_TYPE_PERMISSION;
    }

    /**
     * Syncs the preferences with stored state. It hides both categories when the third-party
     * summary flag is off and checks the function toggle from FunctionToggleUtils. The auto toggle
     * is shown and the apps entry enabled only while the function is on, and the summary jump is
     * always hidden.
     */
    public final void updatePreferences() {
        // Categories are only hidden here; nothing in this method makes them visible again.
        if (!CloudConfigController.isOpenThirdSummary) {
            functionCategory.setVisible(false);
            aiCategory.setVisible(false);
        }
        functionToggle.setSummary(functionToggle.getContext().getString(R.string.settings_main_summary_v3_1));
        // Any value other than 1 counts as off.
        boolean functionOn = FunctionToggleUtils.getAudioFunctionToggle() == 1;
        functionToggle.setChecked(functionOn);
        autoToggle.setChecked(PrefsHelper.getInstance().getBoolean("audio_function_auto_toggle"));
        autoToggle.setVisible(functionOn);
        // update the enabled state and notify dependents only when it changes
        if (supportAppsJump.isEnabled() != functionOn) {
            supportAppsJump.setEnabled(functionOn);
        }
        summaryJump.setVisible(false);
        AudioLog.debug(TAG, "updatePreference: " + functionOn + " " + autoToggle.isChecked());
    }

}
