/*
 * Registers and unregisters observers of a Settings.System key, each wrapping a caller's
 * power-save callback in a PowerSaveModeObserver bound to a main-thread Handler. Every
 * registration stays in observers until unRegisterWatcher removes them all at once.
 */
package app.config

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.oplus.audiomonitor.AudioApplication
import com.oplus.audiomonitor.voiprecord.OplusVoipRecorderService

class VoipRecorderHub {
    val context: Context
    val observers: ArrayList<PowerSaveWatcher>

    inner class PowerSaveWatcher(uri: Uri, callback: OplusVoipRecorderService.SuperPowerSaveCallback) {
        val observer: PowerSaveModeObserver

        init {
            val handler: Handler = Handler(Looper.getMainLooper())
            observer = PowerSaveModeObserver(callback, handler)
        }
    }

    /**
     * Watches Settings.System super_powersave_mode_state; the callback runs on the main thread.
     */
    fun registerWatcher(callback: OplusVoipRecorderService.SuperPowerSaveCallback) {
        val uri = Settings.System.getUriFor("super_powersave_mode_state")
        val watcher = PowerSaveWatcher(uri, callback)
        // notifyForDescendants is false, so only the exact URI triggers. Calling this twice with
        // one callback registers two observers, and both are notified.
        context.contentResolver.registerContentObserver(uri, false, watcher.observer)
        observers.add(watcher)
    }

    fun unRegisterWatcher() {
        for (watcher in observers) {
            context.contentResolver.unregisterContentObserver(watcher.observer)
        }
        // Clearing after the loop leaves the list empty, so a second call does nothing.
        observers.clear()
    }

    init {
        context = AudioApplication.appContext
        observers = ArrayList()
    }
}
