/*
 * Logs snack bar status changes and, on dismissal, has the owning controller remove its overlay
 * view.
 */
package app.config

import app.audio.util.AudioLog
import com.coui.appcompat.snackbar.COUISnackBar

internal class SnackBarDismissListener(val owner: RecorderSnackBarController) :
    COUISnackBar.OnStatusChangeListener {
    override fun onShown() {
        AudioLog.debug("RecorderSnackBar", "onShown")
    }

    override fun onDismissed() {
        AudioLog.debug("RecorderSnackBar", "onDismissed")
        this.owner.removeView()
    }
}
