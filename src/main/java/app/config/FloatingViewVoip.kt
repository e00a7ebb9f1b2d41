/*
 * Shows and drives a floating overlay card during a VoIP call, with a record button that switches
 * loopback recording on and off and, where summaries are supported, a button that starts a call
 * summary. Construction gets or creates the shared OplusRecordWrapper, then builds the window as
 * soon as AudioApplication.summarySupported has a value, or later through an observer. show() and
 * showFloatView() fade the window in, and destroy() saves its position, fades it out, stops the
 * recorder and clears the shared wrapper. A summary runs in three steps: prepareSummary() binds
 * the summary service, SummaryServiceConnection stores the binder and calls startCallSummary(),
 * and stopSummaryRecord() resets the card and stops the service off the UI thread. The companion
 * stateLiveData feeds mAutoToggleObserver, which turns recording on when a true value arrives.
 */
package app.config

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.oplus.anim.EffectiveAnimationView
import com.oplus.audiomonitor.AudioApplication
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.permission.PermissionActivity
import com.oplus.audiomonitor.voiprecord.MyNotificationListener
import com.oplus.audiomonitor.voiprecord.OplusVoipRecorderService

import anim.FadeOutEndAction
import app.audio.util.AnimationUtils
import app.audio.util.AudioLog
import app.audio.util.CommonUtils
import app.audio.util.PermissionUtils
import app.audio.util.PrefsHelper
import app.audio.util.ScreenUtil
import app.callsummary.CallSummaryListenerStub
import app.callsummary.CallSummaryService
import app.track.event.ChattyEventTracker
import app.ui.floatwindow.FloatingLayout
import common.AppConfig
import logging.ErrorLogger

import java.util.UUID

class FloatingViewVoip(context: Context?, source: String?) {
    /**
     * Non-null once a bind in prepareSummary() has succeeded; prepareSummary() and
     * startCallSummary() use it to tell that the summary service is already connected, and
     * destroy() unbinds it.
     */
    var mSummaryConnection: SummaryServiceConnection? = null
    @JvmField var mLastShowTime: Long = 0
    lateinit var mSettingView: View
    lateinit var mCloseView: ImageView
    lateinit var mTitleText: TextView
    var mHideAnimator: AnimatorSet? = null
    @JvmField var mShowAnimator: AnimatorSet? = null
    var mSnackBar: RecorderSnackBarController? = null
    lateinit var mRecorderAnimation: EffectiveAnimationView
    /**
     * Binder from the summary service, stored in onServiceConnected; startCallSummary() and
     * StopSummaryThread make their remote calls through it.
     */
    var mCallBinder: IBinder? = null
    /**
     * Set by onEntryClicked() when record permission is missing, so the next true from
     * stateLiveData turns recording on even if auto-toggle is off; the observer clears it on every
     * value it receives.
     */
    var mWaitingForPermission = false
    lateinit var mVoipChronometerText: Chronometer
    lateinit var mRecorderText: TextView
    lateinit var mSummaryChronometer: Chronometer
    lateinit var mDefaultText: TextView
    lateinit var mSummaryIcon: ImageView
    lateinit var mDefaultView: View
    lateinit var mSummaryTimer: Chronometer
    lateinit var mSummaryText: TextView
    lateinit var mRecorderIcon: ImageView
    lateinit var mSummaryView: ImageView
    lateinit var mSummaryButton: View
    lateinit var mRecorderButton: View
    lateinit var mContentView: View
    lateinit var mSummaryTextLayout: View
    lateinit var mRecorderTextLayout: View
    /**
     * Saved window positions per orientation; a pair of 0,0 means no position is saved, and
     * createFloatLayout() then falls back to a ratio or a default corner.
     */
    var mLastLandscapeX = 0
    var mLastLandscapeY = 0
    var mPortX = 0
    var mPortY = 0
    var mScreenHeight = 0
    var mScreenWidth = 0
    @JvmField var mFloatingSmall: FloatingLayout? = null
    /**
     * True while a summary is running; updateDefaultUI() and refreshLanguage() read it, and
     * stopSummaryRecord() does nothing unless it is set.
     */
    @JvmField var mSummaryRecord = false
    @JvmField var mDestroyed = false
    /**
     * Records that show() was called before summary support was known; destroy() resets it.
     */
    @JvmField var mShowVoipView = false
    /**
     * A true value starts recording in two cases: the user was sent to grant permission, or the
     * auto-toggle preference is on. A false value only clears the waiting flag. The observer is
     * registered with observeForever, so LiveData gives it the latest value right away if one was
     * already set, and it stays registered until destroy() removes it.
     */
    @JvmField val mAutoToggleObserver: Observer<Boolean> = Observer { value ->
        if (value) {
            if (!mWaitingForPermission) {
                if (PrefsHelper.getInstance().getBoolean("audio_function_auto_toggle")) {
                    setRecording(true)
                }
            } else {
                setRecording(true)
            }
        }
        mWaitingForPermission = false
    }
    /**
     * Drives the press shrink of the record button; initPressAnim() installs its update listener
     * on each touch-down.
     */
    @JvmField val mPressValueAnimator: ValueAnimator = ValueAnimator.ofFloat(1.0f, 0.95f)
    /**
     * Scale the record button is restored from on release; restorePressScale() animates from this
     * value back to 1.
     */
    @JvmField var mPressScale = 1.0f
    lateinit var mContext: Context
    var mAudioSource: String? = null
    lateinit var mAudioRecorder: OplusRecordWrapper
    lateinit var mLayoutParams: WindowManager.LayoutParams
    lateinit var mWindowManager: WindowManager
    @JvmField var mIsDeviceSupportSummary = false

    /**
     * With a null context only the animator is set up, and every lateinit field stays unset, so
     * any later method that reads one throws UninitializedPropertyAccessException.
     */
    init {
        mPressValueAnimator.duration = 200L
        mPressValueAnimator.interpolator = AnimationHolder.standardInterpolator
        mPressScale = 1.0f
        if (context == null) {
            AudioLog.warn("FloatingViewVoip", "FloatingViewVoip context null")
        } else {
            mContext = context
            mAudioSource = source
            // Double-checked locking on the class object means only one wrapper is created even
            // when two views are built at once; destroy() clears it again under the same lock.
            if (OplusRecordWrapper.instance == null) {
                synchronized(OplusRecordWrapper::class.java) {
                    if (OplusRecordWrapper.instance == null) {
                        OplusRecordWrapper.instance = OplusRecordWrapper(context, this)
                    }
                }
            }
            mAudioRecorder = OplusRecordWrapper.instance
            if (PrefsHelper.getInstance().getBoolean("audio_function_auto_toggle")) {
                PermissionUtils.hasRecordAudioPermission()
            }
            mLayoutParams = WindowManager.LayoutParams()
            // "window" is the Context.WINDOW_SERVICE name, so this is the system WindowManager
            // used to add and update the overlay.
            mWindowManager = context.getSystemService("window") as WindowManager
            val summarySupported = AudioApplication.summarySupported
            val supportSummary = summarySupported.value
            if (supportSummary == null) {
                // Wait until the summary support state is known before building the layout
                summarySupported.observeForever(FloatingViewObserver(this, summarySupported))
            } else {
                mIsDeviceSupportSummary = supportSummary
                // The layout is built once, and the auto-toggle observer is registered only after
                // the views exist, because setRecording() reaches the recorder through them.
                if (mFloatingSmall == null) {
                    createFloatLayout()
                    stateLiveData.observeForever(mAutoToggleObserver)
                }
            }
        }
    }

    /**
     * Chooses between two size sets: if the summary or the record label wraps past one line, the
     * taller set (dp168 window, dp96 content, dp32 text rows) is used, otherwise the shorter one
     * (dp162, dp90, dp16). Both text rows get the same height so the two buttons stay aligned. It
     * uses fields that only the summary layout binds.
     */
    fun adjustLayoutSize() {
        val layoutParams = mContentView.layoutParams
        // TextView.getLayout() is null before the first layout pass, which counts here as a single
        // line; this is why createFloatLayout() calls this method through post().
        val summaryLayout = mSummaryText.layout
        val summaryMultiLine = summaryLayout != null && summaryLayout.lineCount > 1
        val context = mContext
        val fullHeight: Int
        val textLayoutHeight: Int
        if (!summaryMultiLine) {
            val recorderLayout = mRecorderText.layout
            if (recorderLayout == null || recorderLayout.lineCount <= 1) {
                fullHeight = context.resources.getDimensionPixelSize(R.dimen.dp162)
                layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.dp90)
                textLayoutHeight = context.resources.getDimensionPixelSize(R.dimen.dp16)
            } else {
                fullHeight = context.resources.getDimensionPixelSize(R.dimen.dp168)
                layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.dp96)
                textLayoutHeight = context.resources.getDimensionPixelSize(R.dimen.dp32)
            }
        } else {
            fullHeight = context.resources.getDimensionPixelSize(R.dimen.dp168)
            layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.dp96)
            textLayoutHeight = context.resources.getDimensionPixelSize(R.dimen.dp32)
        }
        val layoutParams2 = mSummaryTextLayout.layoutParams
        layoutParams2.height = textLayoutHeight
        mSummaryTextLayout.layoutParams = layoutParams2
        val layoutParams3 = mRecorderTextLayout.layoutParams
        layoutParams3.height = textLayoutHeight
        mRecorderTextLayout.layoutParams = layoutParams3
        val floatingLayout = mFloatingSmall!!
        floatingLayout.fullHeight = fullHeight
        // An UNSPECIFIED spec of size 0 measures the default label at its natural width, which
        // then sets the capsule width together with two fixed paddings.
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        mDefaultText.measure(measureSpec, measureSpec)
        floatingLayout.capsuleWidth = mDefaultText.measuredWidth +
                context.resources.getDimensionPixelSize(R.dimen.dp26) +
                context.resources.getDimensionPixelSize(R.dimen.dp24)
        mContentView.layoutParams = layoutParams
        // In the full window state the window height is changed through WindowManager. In the
        // capsule state the container is resized only when nothing is recording.
        if (floatingLayout.currentState == FloatingLayout.WindowState.FLOAT_WINDOW_STATE) {
            mLayoutParams.height = fullHeight
            mWindowManager.updateViewLayout(floatingLayout, mLayoutParams)
        } else if (floatingLayout.currentState == FloatingLayout.WindowState.CAPSULE_STATE) {
            if (!floatingLayout.recording) {
                floatingLayout.resizeContainer(floatingLayout.capsuleWidth, floatingLayout.capsuleHeight)
            }
        }
    }

    /**
     * Animates from the current pressed scale back to 1 around the view's center over 355 ms;
     * fillAfter keeps the final size once the animation ends.
     */
    fun restorePressScale(view: View?, scale: Float) {
        if (view != null) {
            view.clearAnimation()
            val scaleAnimation: Animation = ScaleAnimation(scale, 1.0f, scale, 1.0f, view.width / 2.0f,
                    view.height / 2.0f)
            scaleAnimation.duration = 355L
            scaleAnimation.fillAfter = true
            scaleAnimation.interpolator = AnimationHolder.standardInterpolator
            view.startAnimation(scaleAnimation)
        }
    }

    /**
     * Shrinks the view to 95% around its center over 200 ms, the same length as
     * mPressValueAnimator, and hands that animator to the animation's listener.
     */
    fun applyPressScale(view: View?, valueAnimator: ValueAnimator) {
        if (view != null) {
            view.clearAnimation()
            val scaleAnimation: Animation = ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, view.width / 2.0f,
                    view.height / 2.0f)
            scaleAnimation.duration = 200L
            scaleAnimation.fillAfter = true
            scaleAnimation.interpolator = AnimationHolder.standardInterpolator
            scaleAnimation.setAnimationListener(AnimationStartListener(valueAnimator))
            view.startAnimation(scaleAnimation)
        }
    }

    /**
     * Called on each touch-down before applyPressScale(), so the update listener always matches
     * the height of the view being pressed.
     */
    fun initPressAnim(view: View?) {
        if (view == null) {
            AudioLog.warn("FloatingViewVoip", "initPressAnim view is null, return")
        } else {
            // Taller views get a scale closer to 1 so the pressed shrink looks alike
            val scaleTo = if (view.height >= 600) 0.9965f else if (view.height >= 156) 0.9825f else 0.995f
            // This runs on each touch-down, so the last touch's listener is replaced.
            mPressValueAnimator.removeAllUpdateListeners()
            // Example: a view 200 px tall falls in the 156 to 599 range and gets 0.9825, while one
            // 100 px tall gets 0.995.
            mPressValueAnimator.addUpdateListener(FloatingViewAnimatorUpdateListener(this, scaleTo))
        }
    }

    /**
     * Keeps a saved position for each orientation. The layout's last position was recorded in the
     * orientation the screen just left, so when the screen is now landscape that position is
     * stored as portrait, and the other way round.
     */
    fun changeSmallViewPosition() {
        AudioLog.debug("FloatingViewVoip", "changeSmallViewPosition")
        val floatingLayout = mFloatingSmall
        if (floatingLayout != null) {
            AudioLog.debug("FloatingViewVoip", "changeSmallViewPosition is not null")
            // A lastPositionY of 0 counts as no recorded position, and nothing is saved.
            if (floatingLayout.lastPositionY != 0) {
                // If the orientation just entered has no saved position, a default bottom-corner
                // spot is computed for it.
                if (mContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mPortX = floatingLayout.lastPositionX
                    mPortY = floatingLayout.lastPositionY
                    if (mLastLandscapeX == 0 && mLastLandscapeY == 0) {
                        resetPosition(true)
                    }
                } else {
                    mLastLandscapeX = floatingLayout.lastPositionX
                    mLastLandscapeY = floatingLayout.lastPositionY
                    if (mPortX == 0 && mPortY == 0) {
                        resetPosition(false)
                    }
                }
            }
        }
    }

    /**
     * Used when a summary starts: the record button is disabled and dimmed to 10% alpha, the
     * summary button gets its in-progress background, and loopback is switched off so the two do
     * not run together.
     */
    fun closeRecord() {
        AudioLog.debug("FloatingViewVoip", "closeRecord:")
        mRecorderButton.isEnabled = false
        mRecorderButton.setBackgroundResource(R.drawable.float_bt_bg)
        mRecorderText.setTextColor(mContext.getColor(R.color.color_10))
        mRecorderIcon.alpha = 0.1f
        mSummaryButton.setBackgroundResource(R.mipmap.float_view_summary_doing_bg_icon)
        mAudioRecorder.enableLoopBack(false)
    }

    /**
     * Builds the overlay window, adds it to WindowManager while it stays hidden, and binds the
     * child views. Only the record-only layout returns early, so the summary-only lateinit fields
     * are set only when summaries are supported.
     */
    @SuppressLint("WrongConstant")
    fun createFloatLayout() {
        AudioLog.debug("FloatingViewVoip", "createFloatLayout")
        val context = mContext
        // Each call replaces mFloatingSmall, so callers check it for null before calling to avoid
        // adding a second window.
        val floatingLayout = FloatingLayout(context, mIsDeviceSupportSummary)
        mFloatingSmall = floatingLayout
        if (mIsDeviceSupportSummary) {
            View.inflate(context, R.layout.floating_view_minimized_voip, floatingLayout)
        } else {
            View.inflate(context, R.layout.floating_audio_record_voip, floatingLayout)
        }
        val layoutParams = mLayoutParams
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.width = floatingLayout.fullWidth
        layoutParams.height = floatingLayout.fullHeight
        layoutParams.gravity = 8388659
        layoutParams.flags = 787208
        layoutParams.privateFlags = layoutParams.privateFlags or 0x40
        val lastX: Int
        val lastY: Int
        // The saved position for the current orientation wins; if it is 0,0, the position comes
        // from a stored screen ratio or from a default.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lastX = mLastLandscapeX
            lastY = mLastLandscapeY
        } else {
            lastX = mPortX
            lastY = mPortY
        }
        val windowManager = mWindowManager
        // The screen size is read only on this path because only the ratio and default cases need
        // it.
        if (lastX == 0 && lastY == 0) {
            mScreenWidth = windowManager.maximumWindowMetrics.bounds.width()
            mScreenHeight = windowManager.maximumWindowMetrics.bounds.height()
            val xRatio = ScreenUtil.getXRatio(context)
            val yRatio = ScreenUtil.getYRatio(context)
            // Both ratios at 0 mean no ratio is stored. The summary layout then sits centered at
            // the top, unless the view was opened with the smart voice summary action; the
            // record-only layout sits at the bottom right. Example: 1080 px wide and fullWidth 600
            // gives x = 240 in the centered case.
            if (xRatio == 0.0f && yRatio == 0.0f) {
                if (mIsDeviceSupportSummary && "com.oplus.audiomonitor.ACTION_SMART_VOICE_SUMMARY" != mAudioSource) {
                    layoutParams.x = (mScreenWidth - floatingLayout.fullWidth) / 2
                    layoutParams.y = floatingLayout.marginY
                } else {
                    layoutParams.x = mScreenWidth - floatingLayout.fullWidth - floatingLayout.marginX
                    layoutParams.y = mScreenHeight - floatingLayout.fullHeight -
                            context.resources.getDimensionPixelSize(R.dimen.float_view_margin_btm)
                }
            } else {
                // Center the window on the saved ratio, but keep it inside the margins
                val centerX = (xRatio * mScreenWidth).toInt()
                val centerY = (yRatio * mScreenHeight).toInt()
                var left = centerX - floatingLayout.fullWidth / 2
                var top = centerY - floatingLayout.fullHeight / 2
                // Only the left and top edges are clamped. Example: xRatio 0.1 on 1080 px gives
                // center 108 and left 108 - 300 = -192, which is raised to marginX.
                if (left < floatingLayout.marginX) {
                    left = floatingLayout.marginX
                }
                if (top < floatingLayout.marginY) {
                    top = floatingLayout.marginY
                }
                layoutParams.x = left
                layoutParams.y = top
            }
        } else {
            layoutParams.x = lastX
            layoutParams.y = lastY
        }
        // The layout is given the final window params before the window is added with them.
        floatingLayout.setParamsAndPhysicRect(layoutParams)
        windowManager.addView(floatingLayout, layoutParams)
        // From here the window exists but stays GONE; show() is what later fades it in.
        floatingLayout.visibility = View.GONE
        floatingLayout.initViews()
        // The record-only layout has only the record button, its chronometer, label and animation,
        // so only these are bound and the method ends early.
        if (!mIsDeviceSupportSummary) {
            mRecorderButton = floatingLayout.findViewById<View>(R.id.recorder_button)!!
            mVoipChronometerText = floatingLayout.findViewById<Chronometer>(R.id.voip_record_chronometer)!!
            mRecorderText = floatingLayout.findViewById<TextView>(R.id.record_txt)!!
            mVoipChronometerText.isSelected = true
            mRecorderText.isSelected = true
            mRecorderAnimation = floatingLayout.findViewById<EffectiveAnimationView>(R.id.recorder_animation)!!
            mRecorderAnimation.setAnimation("recordeAnimation.json")
            mRecorderButton.setOnClickListener(FloatingViewClickListener(this, 2))
            AudioLog.debug("FloatingViewVoip", "createFloatLayout device not support summary, return")
            return
        }
        mSummaryTextLayout = floatingLayout.findViewById<View>(R.id.summary_txt_relativeLayout)!!
        mRecorderTextLayout = floatingLayout.findViewById<View>(R.id.record_txt_relativeLayout)!!
        mContentView = floatingLayout.findViewById<View>(R.id.ll_content)!!
        mRecorderButton = floatingLayout.findViewById<View>(R.id.ll_recorder)!!
        mSummaryButton = floatingLayout.findViewById<View>(R.id.ll_generate_summary)!!
        mVoipChronometerText = floatingLayout.findViewById<Chronometer>(R.id.voip_record_chronometer)!!
        mSummaryTimer = floatingLayout.findViewById<Chronometer>(R.id.voip_summary_chronometer)!!
        mSummaryChronometer = floatingLayout.findViewById<Chronometer>(R.id.voip_chronometer)!!
        mRecorderText = floatingLayout.findViewById<TextView>(R.id.record_txt)!!
        mSummaryText = floatingLayout.findViewById<TextView>(R.id.summary_txt)!!
        mDefaultText = floatingLayout.findViewById<TextView>(R.id.default_text)!!
        mSummaryIcon = floatingLayout.findViewById<ImageView>(R.id.iv_record_summary)!!
        mDefaultView = floatingLayout.findViewById<View>(R.id.iv_default)!!
        mRecorderIcon = floatingLayout.findViewById<ImageView>(R.id.record_icon)!!
        mSummaryView = floatingLayout.findViewById<ImageView>(R.id.ai_summary_icon)!!
        mSettingView = floatingLayout.findViewById<View>(R.id.iv_setting)!!
        mCloseView = floatingLayout.findViewById<ImageView>(R.id.set_ai_voip_close)!!
        mTitleText = floatingLayout.findViewById<TextView>(R.id.tv_title)!!
        // Posted so the text layouts exist when adjustLayoutSize() reads their line counts.
        mSummaryText.post { adjustLayoutSize() }
        if (!mIsDeviceSupportSummary) {
            mSummaryButton.visibility = View.GONE
        } else {
            mSummaryButton.visibility = View.VISIBLE
        }
        mSummaryButton.setOnClickListener(FloatingViewClickListener(this, 3))
        mSummaryButton.setOnTouchListener(FloatingViewTouchListener(this))
        mSummaryButton.setOnLongClickListener(FloatingViewLongClickListener(1))
        mVoipChronometerText.isSelected = true
        mSummaryTimer.isSelected = true
        mSummaryChronometer.isSelected = true
        mRecorderText.isSelected = true
        mSummaryText.isSelected = true
        // A tap is dropped when AppConfig.isQuickClick() reports true; otherwise it toggles
        // recording through onEntryClicked().
        mRecorderButton.setOnClickListener {
            if (AppConfig.isQuickClick()) {
                return@setOnClickListener
            }
            onEntryClicked()
        }
        // Handles down, up and cancel. It returns false, so click and long-click handling still
        // receive the events.
        mRecorderButton.setOnTouchListener { view, motionEvent ->
            val action = motionEvent.action
            // A running press animation is cancelled first, in both branches, so an old shrink
            // cannot run alongside a new shrink or a restore.
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (mPressValueAnimator.isRunning) {
                        mPressValueAnimator.cancel()
                    }
                    restorePressScale(view, mPressScale)
                }
            } else {
                if (mPressValueAnimator.isRunning) {
                    mPressValueAnimator.cancel()
                }
                initPressAnim(view)
                applyPressScale(view, mPressValueAnimator)
            }
            false
        }
        mRecorderButton.setOnLongClickListener(FloatingViewLongClickListener(0))
        mCloseView.setOnClickListener(FloatingViewClickListener(this, 0))
        mSettingView.setOnClickListener(FloatingViewClickListener(this, 1))
    }

    /**
     * Save the position, release the window's drag and capsule helpers, stop observing, and fade
     * out. The recorder teardown after that runs even if no window was ever built.
     */
    fun destroy() {
        AudioLog.debug("FloatingViewVoip", "FloatingViewVoip destroy()")
        val floatingLayout = mFloatingSmall
        if (floatingLayout != null) {
            // Unlike changeSmallViewPosition(), the orientation has not changed here, so the last
            // position is stored under the current orientation.
            if (floatingLayout.lastPositionY != 0) {
                if (mContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mLastLandscapeX = floatingLayout.lastPositionX
                    mLastLandscapeY = floatingLayout.lastPositionY
                } else {
                    mPortX = floatingLayout.lastPositionX
                    mPortY = floatingLayout.lastPositionY
                }
            }
            val dragManager = floatingLayout.dragManager
            if (dragManager != null) {
                dragManager.releasePhysics()
                floatingLayout.dragManager = null
            }
            val handler = floatingLayout.capsuleHandler
            handler?.removeCallbacksAndMessages(null)
            floatingLayout.capsuleHandler = null
            // Without this the shared static LiveData would keep this instance and could still
            // start recording after the card is gone.
            stateLiveData.removeObserver(mAutoToggleObserver)
            mDestroyed = true
            fadeOutFloatView()
        }
        // Cleared so a later fade-out or show does not see a finished show animation.
        mShowAnimator = null
        val recorder = mAudioRecorder
        AudioLog.debug("OplusRecordWrapper", "OplusRecordWrapper exit")
        // State 1 is the value the rest of this class treats as recording in progress, so only an
        // active VoIP recording is stopped.
        if (recorder.recordState == 1) {
            recorder.stopVoipRecord(false)
        }
        recorder.recording = false
        if (recorder.serviceBound) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound; the error is logged, and serviceBound then stays true.
                recorder.context.unbindService(recorder.serviceConnection)
                recorder.serviceBound = false
            } catch (e: IllegalArgumentException) {
                AudioLog.debug("OplusRecordWrapper", "stopNotificaton e: $e")
            }
        }
        // Clearing the shared wrapper means the next FloatingViewVoip builds a fresh one, with its
        // own context, in its init block.
        synchronized(OplusRecordWrapper::class.java) {
            OplusRecordWrapper.instance = null
        }
        val serviceConnection = mSummaryConnection
        if (serviceConnection != null) {
            mContext.unbindService(serviceConnection)
        }
        // The pending auto-dismiss runnable is removed before the view so it cannot run on a view
        // that has already been removed.
        val recorderSnackBarController = mSnackBar
        if (recorderSnackBarController != null) {
            val snackBarView = recorderSnackBarController.rootView
            if (snackBarView != null) {
                snackBarView.removeCallbacks(recorderSnackBarController.dismissAction)
                recorderSnackBarController.removeView()
            }
            AudioLog.debug("RecorderSnackBar", "release autoDismissRunnable")
        }
        mShowVoipView = false
    }

    /**
     * A running show animation is ended before fading out so the two animations do not fight over
     * the same view. A new hide animation starts only if none is running, so repeated calls do not
     * restart it.
     */
    fun fadeOutFloatView() {
        val showAnimator = mShowAnimator
        if (showAnimator != null && showAnimator.isRunning) {
            showAnimator.end()
            mShowAnimator = null
        }
        val floatingLayout = mFloatingSmall
        if (floatingLayout != null) {
            val hideAnimator = mHideAnimator
            if (hideAnimator == null || !hideAnimator.isRunning) {
                mHideAnimator =
                        AnimationUtils.animateFadeScale(false, floatingLayout, 0L, FloatingViewDismissCallback(this, 0))
            }
        }
    }

    /**
     * Computes the default bottom-right spot from the layout's current width and height and saves
     * it for one orientation only. Example: screen height 2400, layout height 300 and bottom
     * margin 100 give y = 2000.
     */
    fun resetPosition(landscape: Boolean) {
        val windowManager = mWindowManager
        mScreenWidth = windowManager.maximumWindowMetrics.bounds.width()
        mScreenHeight = windowManager.maximumWindowMetrics.bounds.height()
        val floatingLayout = mFloatingSmall!!
        val x = mScreenWidth - floatingLayout.width - floatingLayout.screenMargin
        val y = mScreenHeight - floatingLayout.height - mContext.resources.getDimensionPixelSize(R.dimen.float_view_margin_btm)
        if (landscape) {
            mLastLandscapeX = x
            mLastLandscapeY = y
        } else {
            mPortX = x
            mPortY = y
        }
    }

    /**
     * While summary support is unknown, which layout to build cannot be chosen, so the request is
     * only recorded in mShowVoipView.
     */
    fun show() {
        if (AudioApplication.summarySupported.value == null) {
            mShowVoipView = true
            AudioLog.warn("FloatingViewVoip", "show getValue is null")
            return
        }
        if (mFloatingSmall == null) {
            createFloatLayout()
        }
        showFloatView()
    }

    /**
     * Mirror of fadeOutFloatView(): a running hide animation is ended first, and a new show
     * animation, with its tracking event and timestamp, starts only if none is running.
     */
    fun showFloatView() {
        val hideAnimator = mHideAnimator
        if (hideAnimator != null && hideAnimator.isRunning) {
            hideAnimator.end()
            mHideAnimator = null
        }
        val showAnimator = mShowAnimator
        if (showAnimator == null || !showAnimator.isRunning) {
            AudioLog.debug("FloatingViewVoip", "set visible and startAnimation")
            val context = mContext
            // A running uid of 0 or less for the current call package means the call app is not
            // running, so the summary layout's buttons are disabled and dimmed to 10% alpha.
            if (CommonUtils.getRunningUid(context, OplusVoipRecorderService.currentPackage) <= 0) {
                if (!mIsDeviceSupportSummary) {
                    AudioLog.warn("FloatingViewVoip", "setNotEnable mIsDeviceSupportSummary  is false.")
                } else {
                    mRecorderButton.isEnabled = false
                    mRecorderText.setTextColor(context.getColor(R.color.color_10))
                    mRecorderIcon.alpha = 0.1f
                    mSummaryButton.isEnabled = false
                    mSummaryText.setTextColor(context.getColor(R.color.color_10))
                    mSummaryView.alpha = 0.1f
                }
            }
            mShowAnimator = AnimationUtils.animateFadeScale(true, mFloatingSmall, 0L, null)
            val eventParams = HashMap<String, String?>()
            eventParams["package"] = OplusVoipRecorderService.currentPackage
            ChattyEventTracker.trackEvent(AudioApplication.appContext, "event_show_entry_card", eventParams)
            mLastShowTime = System.currentTimeMillis()
        }
        // Runs on every call, even when the card was already showing.
        mFloatingSmall!!.updateWindowState()
    }

    /**
     * Shows one snack bar at a time with a link to settings, reusing the same controller across
     * calls. Each new showing gets a fresh root view, removes itself after 3 seconds, and is made
     * visible through a posted SnackBarShower.
     */
    fun showSnackBar() {
        val context = mContext
        if (mSnackBar == null) {
            mSnackBar = RecorderSnackBarController(context)
        }
        val content = context.getString(R.string.toast_jump_setting)
        val actionStr = context.getString(R.string.app_name_settings)
        val snackBar = mSnackBar!!
        val action = FloatingViewDismissCallback(this, 2)
        AudioLog.debug("RecorderSnackBar", "show")
        val couiSnackBar = snackBar.snackBar
        // While a snack bar is still on screen, further requests are ignored rather than queued.
        if (couiSnackBar != null && couiSnackBar.isShown) {
            AudioLog.debug("RecorderSnackBar", "show couiSnackBar is show")
        } else {
            AudioLog.debug("RecorderSnackBar", "initView")
            // The old root view and its pending dismiss are removed first so only one snack bar
            // window is attached.
            val oldView = snackBar.rootView
            val autoDismissRunnable = snackBar.dismissAction
            if (oldView != null) {
                oldView.removeCallbacks(autoDismissRunnable)
                snackBar.removeView()
            }
            val snackBarContext = snackBar.context
            val view = LayoutInflater.from(snackBarContext).inflate(R.layout.snackbar_layout, null, false)
            snackBar.rootView = view as FrameLayout
            val windowParams = snackBar.layoutParams
            windowParams.y = snackBarContext.resources.getDimensionPixelOffset(R.dimen.dp60)
            if (snackBar.rootView == null) {
                AudioLog.debug("RecorderSnackBar", "addView snackBarView is null")
            } else {
                AudioLog.debug("RecorderSnackBar", "addView")
                // A failure in addView is only logged; the dismiss and show runnables below are
                // still posted on the view.
                val addError = runCatching {
                    val windowManager = snackBarContext.getSystemService("window") as WindowManager
                    windowManager.addView(snackBar.rootView, windowParams)
                }.exceptionOrNull()
                if (addError != null) {
                    AudioLog.error("RecorderSnackBar", "addView err:" + addError.message)
                }
            }
            val snackBarView = snackBar.rootView
            if (snackBarView != null) {
                snackBarView.postDelayed(autoDismissRunnable, 3000L)
                snackBarView.post(SnackBarShower(snackBarView, snackBar, content, actionStr, action))
            }
        }
    }

    /**
     * Builds the start request for the summary service and sends it through the stored binder. In
     * super power save mode only a toast is shown. Only RemoteException is caught.
     */
    fun startCallSummary() {
        val context = mContext
        try {
            if (!CommonUtils.isSuperPowerSaveMode(context)) {
                val bundle = Bundle()
                // A new random id on every call, so each start counts as a separate call for the
                // service.
                bundle.putString("callId", UUID.randomUUID().toString())
                var callName = MyNotificationListener.callerName
                // If the notification listener has no caller name, a fallback app label is used
                // for either of the two known packages; for any other package the name stays
                // empty.
                if (TextUtils.isEmpty(callName)) {
                    if ("com.tencent.mm" == OplusVoipRecorderService.currentPackage) {
                        callName = context.resources.getString(R.string.tencentAppName)
                    } else if ("com.tencent.mobileqq" == OplusVoipRecorderService.currentPackage) {
                        callName = context.resources.getString(R.string.qqAppName)
                    }
                }
                bundle.putString("callName", callName)
                // The caller name counts only for the first package. Every other package checks an
                // empty string, so it is always sent as multiple-people mode; for the first
                // package, a non-empty caller name gives false.
                if (TextUtils.isEmpty(if ("com.tencent.mm" == OplusVoipRecorderService.currentPackage)
                            MyNotificationListener.callerName else "")) {
                    bundle.putBoolean("isMultiplePeopleMode", true)
                } else {
                    bundle.putBoolean("isMultiplePeopleMode", false)
                }
                bundle.putInt("callState", 1)
                // The value from getRunningUid() is sent under the "pid" key.
                bundle.putInt("pid", CommonUtils.getRunningUid(context, OplusVoipRecorderService.currentPackage))
                bundle.putString("callPackageName", OplusVoipRecorderService.currentPackage)
                // callType is set only for the two known packages; for any other package the key
                // is left out of the bundle.
                if ("com.tencent.mm" == OplusVoipRecorderService.currentPackage) {
                    bundle.putInt("callType", 3)
                } else if ("com.tencent.mobileqq" == OplusVoipRecorderService.currentPackage) {
                    bundle.putInt("callType", 2)
                }
                // The start request goes through mCallBinder only once a summary connection
                // exists and has connected.
                if (mSummaryConnection != null) {
                    // A null binder makes the safe call skip the start, so with no binder yet
                    // nothing is sent.
                    CallSummaryService.CallSummaryServiceStub.asInterface(mCallBinder)?.start(bundle)
                }
            } else {
                Toast.makeText(context, context.getString(R.string.not_available_in_current_mode), Toast.LENGTH_SHORT).show()
            }
        } catch (e: RemoteException) {
            AudioLog.error("FloatingViewVoip", "startCallSummary RemoteException e : $e")
        }
    }

    /**
     * Clears the auto-toggle preference when record permission is missing, then starts VoIP
     * recording only if the wrapper is idle, the preference is still on and the call app is
     * running.
     */
    fun startFloatView() {
        val autoToggle = PrefsHelper.getInstance().getBoolean("audio_function_auto_toggle")
        if (autoToggle && !PermissionUtils.hasRecordAudioPermission()) {
            PrefsHelper.getInstance().putBoolean("audio_function_auto_toggle", false)
            AudioLog.debug("FloatingViewVoip", "startFloatView no permission and close auto")
        }
        val recorder = mAudioRecorder
        if (!recorder.recording) {
            // The preference is read again because the line above may just have turned it off.
            val voipAlwaysOn = PrefsHelper.getInstance().getBoolean("audio_function_auto_toggle")
            AudioLog.debug("OplusRecordWrapper", "start, voipAlwaysOn:$voipAlwaysOn")
            if (voipAlwaysOn) {
                if (CommonUtils.getRunningUid(recorder.context, OplusVoipRecorderService.currentPackage) > 0) {
                    recorder.startVoipRecord()
                }
            }
        }
    }

    /**
     * Loopback changes only while the call app has a running uid; otherwise the call is ignored.
     */
    fun setRecording(enable: Boolean) {
        if (CommonUtils.getRunningUid(mContext, OplusVoipRecorderService.currentPackage) > 0) {
            mAudioRecorder.enableLoopBack(enable)
        }
    }

    /**
     * Toggles recording based on the recorder's state, but first sends the user to
     * PermissionActivity when record permission is missing; in that case the toggle is left to
     * mAutoToggleObserver once stateLiveData reports true.
     */
    fun onEntryClicked() {
        CommonUtils.reportTypeEvent("event_click_entry_card", 1)
        val hasPermission = PermissionUtils.hasRecordAudioPermission()
        val context = mContext
        if (!hasPermission) {
            mWaitingForPermission = true
            val intent = Intent()
            intent.setClass(context, PermissionActivity::class.java)
            intent.addFlags(268468224)
            context.startActivity(intent)
            return
        }
        // When notification permission is denied, the permission screen is opened without
        // returning, so recording still toggles below.
        if (!PrefsHelper.getInstance().getBoolean("need_show_permission_dialog")) {
            if (AudioApplication.appContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                val intent = Intent()
                intent.setClass(context, PermissionActivity::class.java)
                intent.addFlags(268468224)
                context.startActivity(intent)
            }
        }
        AudioLog.debug("FloatingViewVoip", "click floating_view_minimized_voip")
        // State 1 is treated as recording, so a tap turns it off; any other state turns it on.
        if (mAudioRecorder.recordState == 1) {
            setRecording(false)
        } else {
            setRecording(true)
        }
    }

    /**
     * Resets the summary UI on the window's thread and can stop the remote summary too. It does
     * nothing unless a window exists and a summary is running.
     */
    fun stopSummaryRecord(stopService: Boolean) {
        val floatingLayout: View? = mFloatingSmall
        if (floatingLayout != null && mSummaryRecord) {
            // Inside this Runnable, this means the Runnable, so the fade-out callback takes
            // this@FloatingViewVoip.
            floatingLayout.post(object : Runnable {
                override fun run() {
                    try {
                        mSummaryRecord = false
                        mSummaryTimer.stop()
                        mSummaryChronometer.stop()
                        mSummaryText.setText(R.string.ai_summary)
                        mDefaultText.visibility = View.VISIBLE
                        mSummaryChronometer.visibility = View.GONE
                        mSummaryIcon.visibility = View.GONE
                        mDefaultView.visibility = View.VISIBLE
                        adjustCapsuleWidth()
                        AnimationUtils.animateFadeScale(true, mSummaryText, 250L, null)
                        AnimationUtils.animateFadeScale(false, mSummaryTimer, 0L, FadeOutEndAction(this@FloatingViewVoip))
                        // The remote stop runs on its own thread so the binder call does not run
                        // on the UI thread.
                        if (stopService) {
                            StopSummaryThread().start()
                        }
                        OplusVoipRecorderService.activeCount = 0
                    } catch (e: Exception) {
                        ErrorLogger.logException("stopSummaryRecord Exception e : ", e, "FloatingViewVoip")
                    }
                }
            })
            return
        }
        AudioLog.warn("FloatingViewVoip", "stopSummaryRecord mFloatingSmall is null or summaryRecord is false.")
    }

    /**
     * Binds the accessibility assistant's summary service, or starts the summary directly if
     * already bound. The record button is locked first, and nothing happens while the call app is
     * not running.
     */
    fun prepareSummary() {
        val context = mContext
        if (CommonUtils.getRunningUid(context, OplusVoipRecorderService.currentPackage) > 0) {
            // setPackage makes the action intent explicit, which bindService requires.
            val intent = Intent("action.oplus.accessibilityassistant.thirdpart.call")
            intent.setPackage("com.coloros.accessibilityassistant")
            closeRecord()
            if (mSummaryConnection != null) {
                startCallSummary()
            } else {
                try {
                    val serviceConnection = SummaryServiceConnection()
                    // On a successful bind, the start time is posted to the window through
                    // FloatingViewStateRunnable, and the connection is kept for later calls and
                    // for destroy().
                    if (context.bindService(intent, serviceConnection, 65)) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        mFloatingSmall!!.post(FloatingViewStateRunnable(this, elapsedRealtime, 0))
                        mSummaryConnection = serviceConnection
                    } else {
                        // A failed bind restores the buttons that closeRecord() just locked.
                        updateDefaultUI()
                        context.unbindService(serviceConnection)
                        AudioLog.warn("FloatingViewVoip", "summaryPrepare bindService  is false.")
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException("summaryPrepare bindService exception e : ", e, "FloatingViewVoip")
                }
            }
        }
    }

    /**
     * Widens the capsule to its computed width when its measured width is smaller; it never
     * shrinks it, and it does nothing outside the capsule state or while the width or height is 0.
     */
    fun adjustCapsuleWidth() {
        val floatingLayout = mFloatingSmall!!
        if (floatingLayout.currentState == FloatingLayout.WindowState.CAPSULE_STATE) {
            if (floatingLayout.capsuleWidth > 0 && floatingLayout.capsuleHeight > 0) {
                val measuredWidth = floatingLayout.measuredWidth
                val capsuleWidth = floatingLayout.capsuleWidth
                if (measuredWidth < capsuleWidth) {
                    floatingLayout.resizeContainer(capsuleWidth, floatingLayout.capsuleHeight)
                }
            }
        }
    }

    /**
     * The plain layout's record button: the caller has already dropped fast repeat taps.
     */
    fun playClickAnimation() {
        onEntryClicked()
    }

    /**
     * After a locale change: the labels are set again from the resources and the card is
     * re-fitted to their new line counts.
     */
    fun refreshLanguage() {
        if (mFloatingSmall == null) {
            return
        }
        // The record-only layout has only the record label among these views.
        if (!mIsDeviceSupportSummary) {
            mRecorderText.setText(R.string.recorde_icon_copy)
            return
        }
        mRecorderText.setText(R.string.recorde_icon_copy)
        mTitleText.setText(R.string.settings_title_v2)
        mDefaultText.setText(R.string.ai_summary)
        if (!mSummaryRecord) {
            mSummaryText.setText(R.string.ai_summary)
        }
        updataChronometerView()
    }

    /**
     * After a screen-size change the card is re-fitted once the new layout pass has run.
     */
    fun updataChronometerView() {
        if (mFloatingSmall != null && mIsDeviceSupportSummary) {
            mSummaryText.post(FloatingViewRunnable(this, 1))
        }
    }

    /**
     * Three cases: while a summary runs, the record button is locked; when nothing records, both
     * buttons are enabled at full alpha with their default labels; while recording without a
     * summary, nothing changes. Only the summary layout is handled.
     */
    fun updateDefaultUI() {
        if (!mIsDeviceSupportSummary) {
            AudioLog.warn("FloatingViewVoip", "updateDefaultUI mIsDeviceSupportSummary is false.")
            return
        }
        AudioLog.debug("FloatingViewVoip", "updateDefaultUI summaryRecord is$mSummaryRecord")
        val context = mContext
        if (mSummaryRecord) {
            mRecorderButton.isEnabled = false
            mRecorderButton.setBackgroundResource(R.drawable.float_bt_bg)
            mRecorderText.setTextColor(context.getColor(R.color.color_10))
            mRecorderIcon.alpha = 0.1f
        } else if (mAudioRecorder.recordState != 1) {
            AudioLog.debug("FloatingViewVoip", "updateDefaultUI.")
            mRecorderText.setText(R.string.recorde_icon_copy)
            mRecorderButton.isEnabled = true
            mRecorderButton.setBackgroundResource(R.drawable.float_bt_bg)
            mRecorderText.setTextColor(context.getColor(R.color.color_50))
            mRecorderIcon.alpha = 1.0f
            mSummaryButton.setBackgroundResource(R.drawable.float_bt_bg)
            mSummaryText.setText(R.string.ai_summary)
            mSummaryButton.isEnabled = true
            mSummaryText.setTextColor(context.getColor(R.color.color_50))
            mSummaryView.alpha = 1.0f
            mSummaryText.visibility = View.VISIBLE
            mRecorderText.visibility = View.VISIBLE
        }
    }

    /**
     * Connection used by prepareSummary(); once connected it registers a summary listener and
     * sends the start request.
     */
    inner class SummaryServiceConnection : ServiceConnection {
        @JvmField
        val voip = this@FloatingViewVoip

        inner class SummaryListener : CallSummaryListenerStub() {
            @JvmField
            val connection = this@SummaryServiceConnection
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Stored before the remote calls so startCallSummary() right below, and
            // StopSummaryThread later, can use it.
            mCallBinder = binder
            try {
                CallSummaryService.CallSummaryServiceStub.asInterface(binder)
                        .addListener(SummaryListener())
                startCallSummary()
            } catch (e: RemoteException) {
                AudioLog.error("FloatingViewVoip", "onServiceConnected RemoteException e : $e")
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    /**
     * Sends the summary stop on a worker thread; with no binder stored nothing is sent, and a
     * RemoteException is only logged.
     */
    inner class StopSummaryThread : Thread() {
        override fun run() {
            val binder = mCallBinder
            if (binder != null) {
                try {
                    CallSummaryService.CallSummaryServiceStub.asInterface(binder).stop()
                } catch (e: RemoteException) {
                    AudioLog.error("FloatingViewVoip", "stopSummaryRecord RemoteException : $e")
                }
            }
        }
    }

    /**
     * One LiveData for the whole class, so all instances and their observers share the same value.
     */
    companion object {
        @JvmField
        val stateLiveData = MutableLiveData<Boolean>()
    }
}
