/*
 * Shows a snackbar over a transparent, animation-free activity that asks the user to turn on
 * notifications, and closes its task once that request no longer applies. onCreate finishes at
 * once when the activity is recreated or when POST_NOTIFICATIONS is already granted. Otherwise it
 * anchors a COUISnackBar to the container view, with a settings action and a status listener bound
 * to this activity. onResume and onBackPressed both go through dismissSnackBar, which closes the
 * task only while the bar is visible, so returning from settings with the permission granted tears
 * everything down.
 */
package com.oplus.audiomonitor.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.coui.appcompat.snackbar.COUISnackBar
import com.oplus.audiomonitor.AudioApplication
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.base.BaseActivity
import snackbar.SnackBarClickListener
import app.permission.snackbar.TransparentActivitySnackBarListener
import app.audio.util.AudioLog

class NotificationPermissionSnackBarTransparentActivity : BaseActivity() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    var snackBar: COUISnackBar? = null
    var anchorView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        setContentView(R.layout.trans_view)

        // A recreated instance, for example after a configuration change, closes instead of
        // showing a second snackbar.
        if (savedInstanceState != null) {
            finishAndRemoveTask()
            return
        }

        anchorView = findViewById<View?>(R.id.convert_view_container)?.apply {
            setOnClickListener(SnackBarClickListener(this@NotificationPermissionSnackBarTransparentActivity, 1))
        }

        try {
            // The caller may pass the navigation bar color as the "color" extra; without it the
            // card background color is used, and any failure is only logged.
            val color = intent.getIntExtra("color", getColor(R.color.coui_color_background_with_card))
            window?.navigationBarColor = color
        } catch (e: Exception) {
            AudioLog.errorWithException(
                "NotificationPermissionTransparentActivity",
                "setNavigationBarColor error",
                e,
            )
        }

        // checkSelfPermission returns only GRANTED or DENIED, so this branch means the permission
        // is already held.
        if (AudioApplication.appContext.checkSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_DENIED
        ) {
            // has a notification permission
            AudioLog.warn(
                "NotificationPermissionTransparentActivity",
                "has notification permission,finish snackBar activity",
            )
            finishAndRemoveTask()
            return
        }

        anchorView?.let {
            val message = getString(R.string.permission_open_notification_content)
            // The duration is 5000 and the bottom margin comes from resources; the parent stops
            // clipping its children so the bar can draw past the parent's bounds.
            snackBar = COUISnackBar.make(
                it.context,
                it,
                message,
                5000,
                it.context.resources.getDimensionPixelSize(R.dimen.coui_snack_bar_margin_bottom),
            ).apply {
                (parent as? ViewGroup)?.clipChildren = false
                setAction(
                    resources.getString(R.string.app_name_settings),
                    SnackBarClickListener(this@NotificationPermissionSnackBarTransparentActivity, 0),
                )
                setOnStatusChangeListener(
                    TransparentActivitySnackBarListener(
                        this@NotificationPermissionSnackBarTransparentActivity,
                    ),
                )
                show()
            }
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        if (AudioApplication.appContext.checkSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_DENIED
        ) {
            dismissSnackBar()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        dismissSnackBar()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Acts only while the bar is on screen, so a call after it has already hidden leaves the
     * activity open.
     */
    fun dismissSnackBar() {
        snackBar?.takeIf {
            it.isShown
        }?.run {
            dismiss()
            finishAndRemoveTask()
        }
    }
}
