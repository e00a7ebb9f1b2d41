/*
 * A content observer that forwards every change notification, with its selfChange flag, to the
 * power-save callback on the handler's thread.
 */
package app.config

import android.database.ContentObserver
import android.os.Handler
import com.oplus.audiomonitor.voiprecord.OplusVoipRecorderService

class PowerSaveModeObserver(owner: OplusVoipRecorderService.SuperPowerSaveCallback, handler: Handler) :
    ContentObserver(handler) {
    val owner: OplusVoipRecorderService.SuperPowerSaveCallback = owner

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        owner.onSuperPowerSaveChanged(selfChange)
    }
}
