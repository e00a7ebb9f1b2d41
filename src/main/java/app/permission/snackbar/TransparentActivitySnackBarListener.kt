/*
 * Ties a COUI snackbar's lifecycle to its transparent host activity: showing needs no action, and
 * dismissal ends the activity.
 */
package app.permission.snackbar

import com.coui.appcompat.snackbar.COUISnackBar
import com.oplus.audiomonitor.permission.NotificationPermissionSnackBarTransparentActivity

class TransparentActivitySnackBarListener(@JvmField val activity: NotificationPermissionSnackBarTransparentActivity) :
    COUISnackBar.OnStatusChangeListener {
    override fun onShown() {
    }

    // Closes the host activity unless it is already finishing
    override fun onDismissed() {
        if (!activity.isFinishing) {
            // Ends the whole task rather than only this activity.
            activity.finishAndRemoveTask()
        }
    }
}
