/*
 * Base activity that sets up edge-to-edge window chrome and keeps the layout's toolbar padded
 * below it. onCreate inflates a fixed layout and lets content draw behind the status bar. It picks
 * status and navigation bar icon contrast from dark mode and a resource flag, and for one
 * navigation mode makes the navigation bar transparent. Content changes, configuration changes and
 * the end of onCreate all call onScreenStatusChanged, which reapplies a top padding from resources
 * to the toolbar found in the content. Thin wrappers expose the support action bar, fragment
 * manager, options menu and action mode.
 */
package com.oplus.audiomonitor.base

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager

import activity.ActivityHelper
import app.audio.util.AudioLog
import common.AppConfig
import os.OsVersion
import theme.DarkModeUtil

import com.oplus.audiomonitor.AudioApplication
import com.oplus.audiomonitor.R


abstract class BaseActivity : AppCompatActivity() {

    /**
     * Toolbar with id toolbar in the current content, or null when the layout has none; set on
     * every content change.
     */
    private var mBaseToolbar : Toolbar? = null

    var lastScreenStatus: Int = Configuration.ORIENTATION_UNDEFINED

    var screenStatus: Int = Configuration.ORIENTATION_UNDEFINED

    /**
     * Top padding in pixels for the toolbar; it stays 0 until onCreate reads it from resources.
     */
    private var mToolbarPaddingTop = 0

    /**
     * The view is looked up only on first access, so the delegate must not be read before the
     * content view is set. A missing id or the wrong type fails at that point.
     */
    fun<T : View?> bindView(id: Int): Lazy<T> {
        return AppConfig.lazyInit { findViewById<T>(id) as T }
    }

    /**
     * Builds an empty ImageView as tall as the system status bar, for use as a spacer under a
     * translucent bar.
     */
    fun getStatusBarView() : View{
        val context: Context = baseContext
        var statusBarHeight = 0
        val resourceId: Int = context.resources.getIdentifier(
            "status_bar_height",
            "dimen",
            "android"
        )
        // getIdentifier returns 0 when the dimension does not exist, so the height then stays 0
        // and the view is full width but zero high.
        if (resourceId > 0) {
            statusBarHeight =  context.resources.getDimensionPixelSize(resourceId)
        }
        AudioLog.debug("BarUtil", "status bar height:$statusBarHeight")
        val imageView = ImageView(baseContext)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        val layout = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight
        )
        imageView.layoutParams = layout
        return imageView
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onScreenStatusChanged()
    }

    /**
     * The lookup below runs on every setContentView, so a subclass that replaces the content gets
     * its own toolbar padded.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        // The layout's toolbar, if it has one, gets the top margin of the chrome.
        mBaseToolbar = findViewById(R.id.toolbar)
        onScreenStatusChanged()
    }

     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         // setContentView triggers onContentChanged, which pads the toolbar while
         // mToolbarPaddingTop is still 0; the call at the end of onCreate applies the real value.
         setContentView(R.layout.activity_settings_main)
         var decorView = window.decorView
         // Sets the fullscreen layout flag alone, dropping any earlier flags, then reads the
         // result back so later flags are ORed onto it.
         var option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
         decorView.systemUiVisibility = option
         window.statusBarColor = Color.TRANSPARENT
         option = decorView.systemUiVisibility
         val level: Int = OsVersion.getLevel()
         val statusBarIsWhite = resources.getBoolean(R.bool.is_status_white)
         // The bar appearance below is applied only when OsVersion.getLevel returns 0 or at least
         // 6.
         if (level >= 6 || level == 0)
         {
             window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
             // Dark mode clears both light-bar flags, giving light icons; otherwise a status bar
             // not marked white gets dark icons, and a white one only gets the stable layout flag.
             if (DarkModeUtil.isDarkMode(this)) {
                 option = option and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                 option = option and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
             } else if (!statusBarIsWhite) {
                 option = option or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
             } else {
                 option = option or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
             }
             decorView.systemUiVisibility = option
         }
         val mode: Int = Settings.Secure.getInt(
             AudioApplication.appContext.contentResolver,
             "navigation_mode",
             0
         )
         // When the secure setting navigation_mode is 2, the navigation bar is made transparent
         // without contrast scrim and content is laid out under it.
         if (mode == 2) {
             window.setNavigationBarContrastEnforced(false)
             window.navigationBarColor = Color.TRANSPARENT
             decorView = window.decorView
             val flag: Int = decorView.getSystemUiVisibility()
             decorView.setSystemUiVisibility(flag or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
         }

         com.oplus.epona.EponaRuntime.init(getApplicationContext())
        ActivityHelper.onActivityCreate(this)
        // Read before the final onScreenStatusChanged so the toolbar gets its configured top
        // padding.
        mToolbarPaddingTop =
            resources.getDimensionPixelOffset(R.dimen.toolbar_margin_top)
        onScreenStatusChanged()
    }


    fun onGetActionBar(): ActionBar? {
        return getSupportActionBar()
    }

    fun onGetFragmentManager(): FragmentManager {
        return getSupportFragmentManager()
    }

    fun onInvalidateOptionsMenu() {
        invalidateOptionsMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps the toolbar's start, end and bottom padding and replaces only the top; does nothing
     * when the content has no toolbar. Subclasses can override it, and the base always returns
     * false.
     */
    open fun onScreenStatusChanged(): Boolean {
        mBaseToolbar?.run {
            setPadding(
                paddingStart,
                mToolbarPaddingTop,
                paddingEnd,
                paddingBottom
            )
        }
        return false
    }

    /**
     * A null callback throws NullPointerException here rather than being passed on.
     */
    fun onStartActionMode(callback: ActionMode.Callback?): ActionMode? {
        return startSupportActionMode(callback!!)
    }

}
