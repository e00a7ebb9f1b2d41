/*
 * Runs a transparent, animation-free activity that obtains the record-audio permission, reports
 * the outcome through FloatingViewVoip.stateLiveData and then closes its task. On first creation
 * the "need_show_permission_dialog" preference picks the path: when it is set, a themed overlay
 * dialog points the user to system settings; otherwise PermissionUtils.checkAndRequestPermissions
 * runs, and a true return closes the activity at once. The flags needCheckPermission and
 * isShowPermissionDialog survive recreation through the saved state and drive onResume, which
 * either publishes the result after a settings visit or shows the dialog again. Runtime request
 * results with code 102 are handled in onRequestPermissionsResult.
 */
package com.oplus.audiomonitor.permission

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.base.BaseActivity
import dialog.PermissionDialogBuilder
import app.permission.snackbar.DialogDismissListener
import snackbar.PermissionCancelListener
import snackbar.PermissionClickListener
import app.config.FloatingViewVoip
import theme.ThemeHelper
import app.audio.util.AudioLog
import app.audio.util.PermissionUtils
import app.audio.util.PrefsHelper

/**
 * This class is used to manage Record Audio Permission processing
 */
class PermissionActivity : BaseActivity() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    var dialog: AlertDialog? = null
    /**
     * Set by requestMicrophonePermission when settings are opened, so the next onResume publishes
     * the result and closes.
     */
    var needCheckPermission = false

    // whether the microphone permission dialog is showing
    var isShowPermissionDialog: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        // Only a fresh start decides the path; a recreated instance relies on the restored flags,
        // which onRestoreInstanceState sets before onResume runs.
        if (savedInstanceState == null) {
            if (PrefsHelper.getInstance().getBoolean("need_show_permission_dialog")) {
                if (!PermissionUtils.hasRecordAudioPermission()) {
                    showPermissionDialog()
                } else {
                    FloatingViewVoip.stateLiveData.value = true
                    finishAndRemoveTask()
                }
            } else {
                if (PermissionUtils.checkAndRequestPermissions(this)) {
                    FloatingViewVoip.stateLiveData.value = true
                    finishAndRemoveTask()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("needCheckPermission", needCheckPermission)
        outState.putBoolean("isShowPermissionDialog", isShowPermissionDialog)
    }

    override fun onDestroy() {
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        if (needCheckPermission) {
            // Publishes the current state whether or not the user granted the permission in
            // settings, then closes.
            FloatingViewVoip.stateLiveData.value = PermissionUtils.hasRecordAudioPermission()
            finishAndRemoveTask()
        } else if (isShowPermissionDialog) {
            if (PermissionUtils.hasRecordAudioPermission()) {
                FloatingViewVoip.stateLiveData.value = PermissionUtils.hasRecordAudioPermission()
                finishAndRemoveTask()
            } else {
                // Shows the dialog again while the permission is still denied, for example after
                // recreation, since onDestroy dismissed the old one; the guard in
                // showPermissionDialog prevents a second copy while one is showing.
                showPermissionDialog()
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        needCheckPermission = savedInstanceState.getBoolean("needCheckPermission", false)
        isShowPermissionDialog = savedInstanceState.getBoolean("isShowPermissionDialog", false)
    }

    /**
     * 请求录音权限检查
     */
    fun requestMicrophonePermission(openSettings: Boolean) {
        needCheckPermission = openSettings
        // With openSettings false the activity closes without publishing any state.
        if (openSettings) {
            val permissionList = arrayListOf(Manifest.permission.RECORD_AUDIO)
            PermissionUtils.openPermissionSettings(this, permissionList)
        } else {
            finishAndRemoveTask()
        }
    }

    /**
     * 显示录音权限检查弹窗，跳转到系统设置界面
     */
    fun showPermissionDialog() {
        if (dialog != null && dialog?.isShowing == true) {
            AudioLog.debug("PermissionActivity", "showPermissionsDialog dialog is showing")
            return
        }
        // The dialog is built on the application context wrapped in the activity theme, not on the
        // activity itself.
        val newContext = ContextThemeWrapper(applicationContext, R.style.PermissionActivityTheme)
        ThemeHelper.Applier.instance.applyTo(newContext)

        val hintBuilder: PermissionDialogBuilder = PermissionDialogBuilder(
            newContext,
        ).apply {
            setTitle(R.string.microphone_permission_open)
            setMessage(R.string.recorder_permission_describe_v2)
            setPositiveButton(
                R.string.app_name_settings,
                PermissionClickListener(this@PermissionActivity, 0),
            )
            setNegativeButton(R.string.cancel, PermissionClickListener(this@PermissionActivity, 1))
            setOnCancelListener(PermissionCancelListener(this@PermissionActivity))
            setOnKeyListener(DialogDismissListener(DEFAULT_INDEX, this@PermissionActivity))
        }
        // Back cancels the dialog through PermissionCancelListener, but a touch outside does not.
        val mDialog = hintBuilder.create().apply {
            setCancelable(true)
            setCanceledOnTouchOutside(false)
        }

        // The window type is set before show(), while the window has not yet been added.
        mDialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        mDialog.show()
        hintBuilder.applyParams()
        dialog = mDialog
        isShowPermissionDialog = true
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Empty arrays or another request code leave the activity open and publish nothing.
        if (requestCode == 102 && permissions.isNotEmpty() && grantResults.isNotEmpty()) {
            var finish = true
            // Example: permissions [RECORD_AUDIO, POST_NOTIFICATIONS] with results [GRANTED,
            // DENIED] publish true, show the notification snackbar and end with finish() instead
            // of finishAndRemoveTask().
            for (i in permissions.indices) {
                if (permissions[i] == Manifest.permission.RECORD_AUDIO) {
                    val isAllowed = (grantResults[i] == PERMISSION_GRANTED)
                    FloatingViewVoip.stateLiveData.value = isAllowed
                } else if (permissions[i] == Manifest.permission.POST_NOTIFICATIONS &&
                    grantResults[i] != PERMISSION_GRANTED
                ) {
                    PermissionUtils.showNotificationPermissionSnackBar(this)
                    finish = false
                }
            }
            if (finish) {
                finishAndRemoveTask()
            } else {
                finish()
            }
        }
    }
}
