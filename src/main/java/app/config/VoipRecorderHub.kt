package app.config

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.oplus.audiomonitor.AudioApplication
import com.oplus.audiomonitor.voiprecord.OplusVoipRecorderService

internal class VoipRecorderHub {
    val context: Context
    val observers: ArrayList<Any>

    inner class PowerSaveWatcher(uri: Uri, callback: OplusVoipRecorderService.SuperPowerSaveCallback) {
        val observer: PowerSaveModeObserver

        init {
            // The main looper makes observer callbacks run on the main thread, whichever thread
            // creates the watcher.
            val handler: Handler = Handler(Looper.getMainLooper())
            observer = PowerSaveModeObserver(callback, handler)
        }
    }

    init {
        // Uses the application context, so the hub holds no Activity.
        context = AudioApplication.appContext
        observers = ArrayList()
    }
}
