/*
 * Insets listener that calls onApplyInsets only when the incoming insets are not equal to the last
 * ones seen, and always returns the insets unchanged.
 */
package com.oplus.audiomonitor.base

import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import app.audio.util.AudioLog

abstract class DeDuplicateInsetsCallback :OnApplyWindowInsetsListener{
    companion object {
        /**
         * Mutable log tag shared with subclasses.
         */
        var TAG: String = "DeDuplicateInsetsCallback"
    }

    /**
     * Starts null, so the first dispatch always reaches onApplyInsets.
     */
    private var lastWindowInsets: WindowInsetsCompat? = null

    abstract fun onApplyInsets(v: View, insets: WindowInsetsCompat)

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (lastWindowInsets != insets) {
            AudioLog.info(TAG, "lastWindowInsets $lastWindowInsets, insets $insets")
            lastWindowInsets = insets
            onApplyInsets(v, insets)
        }
        return insets
    }
}
