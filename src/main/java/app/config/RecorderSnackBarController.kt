/*
 * Prepares window parameters at construction for a full-width, wrap-content overlay window, and
 * removes that window's root view on request. removeView is reached directly, through
 * dismissAction, or from SnackBarDismissListener when the snack bar is dismissed.
 */
package app.config

import android.content.Context
import android.graphics.PixelFormat
import android.view.WindowManager
import android.widget.FrameLayout
import app.audio.util.AudioLog
import com.coui.appcompat.snackbar.COUISnackBar

class RecorderSnackBarController(@JvmField val context: Context) {

    val dismissAction: Runnable = Runnable {
        removeView()
    }
    val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
    var rootView: FrameLayout? = null
    @JvmField
    var snackBar: COUISnackBar? = null
    var windowManager: WindowManager? = null

    init {
        AudioLog.debug("RecorderSnackBar", "initWindow")
        windowManager = context.getSystemService("window") as WindowManager
        layoutParams.flags = 264
        layoutParams.format = PixelFormat.TRANSLUCENT
        // Adding a view to a TYPE_APPLICATION_OVERLAY window needs the draw-over-other-apps
        // permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.title = "RecorderSnackBar"
        layoutParams.gravity = 0x51
        layoutParams.x = 0
        layoutParams.windowAnimations = 0
    }

    fun removeView() {
        AudioLog.debug("RecorderSnackBar", "removeView rootView null?" + (null == rootView))
        // The snack bar reference is dropped even if removal fails. rootView stays set when
        // removeViewImmediate throws, so a later call retries the removal.
        snackBar = null
        rootView?.let {
            try {
                windowManager?.removeViewImmediate(it)
                rootView = null
            } catch (e: Throwable) {
                AudioLog.error("RecorderSnackBar", "removeView err:" + e.message)
            }
        }
    }

    interface SnackBarCallback
}
