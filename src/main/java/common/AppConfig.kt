/*
 * Holds process-wide mutable state: the application context field and the time of the last
 * accepted tap. isQuickClick is synchronized, so concurrent taps read and update that time one at
 * a time.
 */
package common

import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.view.WindowManager

/**
 * App-wide helpers: the shared application context, lazy values, the double-tap guard and the
 * current window bounds.
 */
object AppConfig {
    /** Set once, by the first ContextHolder. */
    @JvmField
    var appContext: Context? = null

    /** Taps closer together than this to the last accepted one are dropped. */
    private const val QUICK_CLICK_INTERVAL = 500L

    private var lastClickTime = 0L

    @JvmStatic
    fun <T> lazyInit(initializer: () -> T): Lazy<T> = lazy(initializer)

    /** True when the previous accepted tap was less than 500 ms ago; otherwise this tap is accepted. */
    @JvmStatic
    @Synchronized
    fun isQuickClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A zero time means no tap was accepted yet. Example: with taps at 1000, 1300 and 1600 ms,
        // 1300 is dropped (300 < 500) and 1600 is accepted (600 since 1000).
        if (lastClickTime != 0L && now - lastClickTime < QUICK_CLICK_INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }

    /** Bounds of the window area the context's display currently offers. */
    @JvmStatic
    fun getWindowBounds(context: Context): Rect {
        // currentWindowMetrics needs API 30 or later.
        val windowManager = context.getSystemService(WindowManager::class.java)!!
        return windowManager.currentWindowMetrics.bounds
    }
}
