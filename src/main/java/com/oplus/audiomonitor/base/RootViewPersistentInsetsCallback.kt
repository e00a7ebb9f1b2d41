/*
 * Pads the attached view by the system bar insets measured whether or not the bars are shown, so
 * the padding stays the same when bars hide or reappear. Visible insets, bar visibility and cutout
 * insets are only logged.
 */
package com.oplus.audiomonitor.base

import android.view.View

import androidx.core.view.WindowInsetsCompat

import app.audio.util.AudioLog

open class RootViewPersistentInsetsCallback : DeDuplicateInsetsCallback() {

    override fun onApplyInsets(v: View, insets: WindowInsetsCompat) {
        val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Unlike the visible insets above, these keep the bar size while a bar is hidden, e.g. a
        // hidden 80 px status bar still gives top 80.
        val stableStatusBarInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars())
        val statusBarVisibility = insets.isVisible(WindowInsetsCompat.Type.statusBars())
        val navigationBarVisibilty = insets.isVisible(WindowInsetsCompat.Type.navigationBars())
        val cutoutInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.displayCutout())
        AudioLog.info(
            DeDuplicateInsetsCallback.TAG,
            "onApplyInsets : systemBarInsets $systemBarInsets, stableStatusBarInsets $stableStatusBarInsets, cutoutInsets $cutoutInsets, statusBarVisibility: $statusBarVisibility, navigationBarVisibilty $navigationBarVisibilty"
        )
        // Replaces any existing padding on all four sides, including padding set in the layout.
        v.setPadding(
            stableStatusBarInsets.left,
            stableStatusBarInsets.top,
            stableStatusBarInsets.right,
            stableStatusBarInsets.bottom
        )
    }
}
