/*
 * Runs a draggable overlay window that moves among a full card, a compact capsule, an edge bubble
 * and, without the summary, a recording card. Touches enter through onInterceptTouchEvent, which
 * either moves a bubble vertically itself or feeds FloatDragManager's physics, whose callbacks
 * onPhysicsUpdate and onPhysicsEnd move the window and save its centre ratio. Each state change
 * first fills the shared from/to size, radius and position fields, then runs a 417 ms animator
 * whose per-frame listener interpolates them. setParamsAndPhysicRect and initViews must run before
 * touches or transitions, because the methods read windowParams and the child views. A 5 second
 * main-thread timer shrinks the card to the capsule.
 */
package app.ui.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.Chronometer;
import android.widget.FrameLayout;

import com.oplus.audiomonitor.R;
import com.oplus.view.ViewRootManager;

import blur.BlurRunnable;
import app.config.FloatDragManager;
import ui.gesture.DragController;
import app.config.FloatDragPhysics;
import ui.gesture.GestureListener;
import ui.gesture.GestureUpdateListener;
import drag.DragItem;
import ui.gesture.DragTarget;
import logging.ErrorLogger;
import app.popup.BlurContainer;
import common.AppConfig;
import app.audio.util.AudioLog;

/**
 * This is a draggable floating window
 */
public final class FloatingLayout extends FrameLayout implements GestureListener, GestureUpdateListener {

    /**
     * Created lazily on the main looper by postEnterCapsule. In the shown code its only queued
     * work is the delayed shrinkToCapsule, so clearing all of its callbacks cancels that
     * countdown.
     */
    public Handler capsuleHandler = null;
    /**
     * Used by setCornerRadius only when the captured background is not a GradientDrawable; on that
     * path the radius is also stored in cornerRadius, which turns on the border drawn in
     * dispatchDraw.
     */
    public ViewRootManager rootManager;
    /**
     * Layout params of this overlay in the WindowManager: x and y are the window's top-left in
     * screen pixels, and width and height are its size. The transitions, drag callbacks and
     * position helpers all read and write this one object.
     */
    public WindowManager.LayoutParams windowParams = null;
    public final WindowManager windowManager;
    /**
     * Taken from AppConfig.getWindowBounds at construction and replaced by
     * configChangeUpdatePosition when the maximum window metrics report a different size.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Edge or corner the window is anchored to during a size change. It is copied into
     * minimizedView's FrameLayout gravity so the content grows or shrinks away from that edge, and
     * it selects the shift in calcAnchorOffset.
     */
    public int gravity;

    /**
     * True when the window sits on the left half. It chooses which bubble view stays visible or
     * fades and whether updateBubbleExpand animates the end or the start margin.
     */
    public boolean isOnLeft;

    public final Vibrator vibrator;
    /**
     * Set after the single 30 ms vibration in the docking zone. While it is set, lifting the
     * finger after a drag folds the window into a bubble instead of ending the drag normally.
     */
    public boolean edgeVibrated;
    /**
     * Distance in pixels from either side of the screen within which the raw touch X counts as at
     * the edge.
     */
    public final float edgeThreshold;
    /**
     * Last known window rectangle in screen pixels, refreshed by updatePhysicalRect and
     * onPhysicsUpdate; its top-left is where the physics starts when a drag begins.
     */
    public final Rect viewRect = new Rect();
    /**
     * Idle time before a float card shrinks to the capsule; postEnterCapsule restarts it each time
     * it is called.
     */
    public static final Long capsuleDelayMs = 5000L;
    public final int screenMargin;
    /**
     * Horizontal and vertical gaps kept from the screen edges; they form dragBounds and the docked
     * positions used when a bubble reopens.
     */
    public final int marginX;
    public final int marginY;
    /**
     * Chooses the larger summary card, which has a capsule and a timer, over the smaller recording
     * card. It fixes the starting state and whether capsuleView and voipTimer are looked up at
     * all.
     */
    public final boolean supportsSummary;

    /**
     * Window position captured when a shrink or fold starts; later steps compute the final
     * position from it.
     */
    public int startX;
    public int startY;
    /**
     * Target window position computed when a card reopens; applied to the window either at once or
     * when the animation ends.
     */
    public int endX;
    public int endY;
    /**
     * Pixel size of the card, either the summary card or the recording card as chosen in the
     * constructor.
     */
    public final int fullWidth;
    public int fullHeight;
    /**
     * Found only when supportsSummary is true, so it stays null on the recording layout; every
     * path that reads its size needs the summary layout.
     */
    public View capsuleView;
    public View leftBubble;
    public View rightBubble;
    /**
     * Endpoints of the current transition. Each transition method fills these in before it starts
     * its animator, and the static update methods read them on every frame.
     */
    public int toWidth;
    public int toHeight;
    public int fromWidth;
    public int fromHeight;
    /**
     * Shrink targets. capsuleWidth is refreshed from the measured timer by refreshCapsuleWidth;
     * the recording size is used when recording is false.
     */
    public int capsuleWidth;
    public int capsuleHeight;
    public int recordWidth;
    public int recordHeight;

    /**
     * Built once on first use and shared by all the transition animators.
     */
    public PathInterpolator pathInterpolator;
    /**
     * Built on the first reopen from a bubble and reused after that; later reopens only refill the
     * from/to fields and restart it through startFadeAnimation, so its listeners are attached
     * once.
     */
    public ValueAnimator expandToFloatAnimator;
    /**
     * Last radius sent through rootManager. dispatchDraw draws the border only while this is above
     * zero, so it stays zero on the GradientDrawable path.
     */
    public float cornerRadius;
    /**
     * FrameLayout params of minimizedView. They are fetched again at the start of each transition
     * and changed in place on every frame.
     */
    public FrameLayout.LayoutParams containerParams;

    /**
     * True while a transition runs. During that time ACTION_DOWN is intercepted, ACTION_OUTSIDE
     * does not shrink the card, and refreshCapsuleWidth does nothing.
     */
    public boolean animating;
    public int toCornerRadius;
    public int fromCornerRadius;

    /**
     * Bubble position taken when a card reopens; its X chooses the side and its Y chooses the
     * vertical anchor.
     */
    public int dragStartX;
    public int dragStartY;
    /**
     * Half of the bubble's width: a bubble is bubbleInset * 2 pixels wide and bubbleSize pixels
     * tall.
     */
    public final int bubbleInset;
    public final int bubbleSize;
    /**
     * Band of bubble Y values within which a reopened card is centred on the bubble; outside it
     * the card is pinned to the top or the bottom.
     */
    public int bottomLimit;
    public int topLimit;
    /**
     * minimizedView's background, captured at the start of each transition; setCornerRadius edits
     * it in place when it is a GradientDrawable.
     */
    public Drawable background;
    /**
     * Built on the first fold into a bubble and reused after that; its listeners are attached
     * once.
     */
    public ValueAnimator bubbleAnimator;
    /**
     * Window Y that keeps the new bubble centred on the capsule it replaces, computed as startY -
     * (bubbleSize - fromHeight) / 2.
     */
    public int bubbleStartY;
    /**
     * Screen X where the bubble's left edge ends up: -bubbleInset on the left or screenWidth -
     * bubbleInset on the right, so half the bubble hangs off the screen.
     */
    public int edgeOffsetX;
    /**
     * Stroke width of the border, and also how far the border's rectangle is inset inside
     * minimizedView.
     */
    public final int borderWidth;
    public Paint borderPaint;
    public ValueAnimator capsuleToFloatAnimator;
    public ValueAnimator floatToCapsuleAnimator;
    /**
     * Its measured width plus two fixed dimensions gives the capsule width, and each tick is
     * passed to FloatChronometerListener.
     */
    public Chronometer voipTimer;
    /**
     * When true, a shrink targets a capsule sized to the timer; otherwise it targets recordWidth
     * by recordHeight.
     */
    public boolean recording;
    /**
     * Container whose size, gravity, margins and background are animated; it also receives the
     * blur in initViews.
     */
    public View minimizedView;
    public View floatView;
    /**
     * Raw coordinates of the previous MOVE event, used for per-event deltas and the direction
     * lock.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Raw coordinates of ACTION_DOWN, used for the touch-slop test and the swipe test on lift.
     */
    public float downRawX;
    public float downRawY;
    /**
     * 0 until the direction is decided, then 1 for horizontal or 2 for vertical. It is reset on
     * each ACTION_DOWN and decided at most once per gesture.
     */
    public int dragDirection;
    public final int touchSlop;

    /**
     * FLOAT is the full summary card, CAPSULE the compact timer pill, BUBBLE the tab docked at a
     * side, and AUDIO_RECORD the card used without the summary.
     */
    public enum WindowState {

        FLOAT_WINDOW_STATE, CAPSULE_STATE, BUBBLE_STATE, AUDIO_RECORD_STATE
    }

    public WindowState state = WindowState.FLOAT_WINDOW_STATE;
    /**
     * State held before folding into a bubble; expandToFloatWindow reads it to choose between
     * restoring the capsule and restoring the card.
     */
    public WindowState lastState = WindowState.FLOAT_WINDOW_STATE;
    /**
     * Window centre as a fraction of the screen size, kept current by toRelativePosition.
     * onConfigurationChanged scales these fractions to the new screen.
     */
    public float floatPosYRatio = 0.0F;
    public float floatPosXRatio = 0.0F;
    /**
     * True once a MOVE passes the touch slop or a bubble is moved vertically; it is cleared on
     * lift or cancel.
     */
    public boolean dragging = false;
    public final Context context;

    /**
     * Owns the drag and snap physics. initPhysics runs in the constructor and again when a bubble
     * reopens, because folding calls releasePhysics.
     */
    public FloatDragManager dragManager;
    /**
     * Region the window is kept within, inset by marginX and marginY. It is rebuilt on
     * configuration changes and handed to the snap controller by updatePhysicalRect.
     */
    public final RectF dragBounds = new RectF();

    /**
     * This is the constructor of FloatingLayout
     *
     * @param context This is the context of constructing FloatingLayout
     */
    public FloatingLayout(Context context, boolean supportsSummary) {
        super(context); // Call the constructor of the parent class with Context

        this.context = context; // Save the context for later use
        this.supportsSummary = supportsSummary;

        // Obtain the WindowManager service
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Get the system's touch sensitivity settings
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // A drag starts only after the raw touch moves more than this many pixels on either axis
        // from the down point.
        touchSlop = configuration.getScaledTouchSlop(); // Get the touch sensitivity (used to determine if it is a drag)

        // Get the current screen bounds
        Rect screenNow = AppConfig.getWindowBounds(context);

        // Calculate screen dimensions and margins
        screenWidth = screenNow.width();
        // Screen size is read once here and later updated only by configChangeUpdatePosition.
        screenHeight = screenNow.height();

        // Get the margin dimension
        screenMargin = context.getResources().getDimensionPixelSize(R.dimen.float_view_margin_screen);
        marginY = context.getResources().getDimensionPixelSize(R.dimen.dp40);
        marginX = context.getResources().getDimensionPixelSize(R.dimen.dp16);

        // Set the size of the smooth window based on whether the device supports the summary
        if (supportsSummary) {
            fullWidth = context.getResources().getDimensionPixelSize(R.dimen.dp220); // Summary window width
            fullHeight = context.getResources().getDimensionPixelSize(R.dimen.dp162); // Summary window height
        } else {
            fullWidth = context.getResources().getDimensionPixelSize(R.dimen.dp138); // Recording window width
            fullHeight = context.getResources().getDimensionPixelSize(R.dimen.dp72); // Recording window height
        }

        // Calculate inset, bubble size and edge threshold
        bubbleInset = context.getResources().getDimensionPixelSize(R.dimen.dp20); // Inset of the bubble
        bubbleSize = context.getResources().getDimensionPixelSize(R.dimen.dp60); // Bubble size
        borderWidth = getResources().getDimensionPixelSize(R.dimen.flow_view_border_line); // Border thickness
        edgeThreshold = getResources().getDimension(R.dimen.dp32); // Edge threshold triggers docking

        // Set draggable area coordinates (margin boundary)
        dragBounds.set(marginX, marginY, screenWidth - marginX, screenHeight - marginY);
        // This view is passed as both physics listeners, so physics frames come back through
        // onPhysicsUpdate, onPhysicsEnd and the start and cancel callbacks here.
        dragManager = new FloatDragManager();
        dragManager.initPhysics(context, this, this);
        // VIBRATOR_MANAGER_SERVICE and VibratorManager exist from API level 31, so this
        // constructor needs at least that level.
        VibratorManager vm = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
        vibrator = vm.getDefaultVibrator();

        // Initial state depends on the summary support
        if (supportsSummary) {
            // Only FLOAT_WINDOW_STATE takes part in the 5 second shrink, so a layout without the
            // summary starts in a state that postEnterCapsule ignores.
            state = WindowState.FLOAT_WINDOW_STATE;
        } else {
            state = WindowState.AUDIO_RECORD_STATE;
        }
    }

    /**
     * Classifies the window into one of nine anchors by how near its top-left is to each edge,
     * testing corners before edges and using 1.5 times the margins. With marginX 40 the threshold
     * is 60, so x = 50 with a mid-screen y gives START | CENTER_VERTICAL. On a 1080 px wide screen
     * with a 400 px view, any x of 620 or more counts as the right edge.
     */
    public int getLastPositionGravity() {
        int marginThresholdX = (int) (marginX * 1.5f);
        int marginThresholdY = (int) (marginY * 1.5f);

        int currentX = windowParams.x;
        int currentY = windowParams.y;
        // The right and bottom tests use the view's laid-out size, not windowParams.width and
        // height.
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        int finalGravity;

        // 1. Top-left corner detection
        if (currentX <= marginThresholdX && currentY <= marginThresholdY) {
            finalGravity = Gravity.TOP | Gravity.START;
        }
        // 2. Top right corner detection
        else if (currentX >= screenWidth - marginThresholdX - viewWidth && currentY <= marginThresholdY) {
            finalGravity = Gravity.TOP | Gravity.END;
        }
        // 3. Bottom left corner test
        else if (currentX <= marginThresholdX && currentY >= screenHeight - marginThresholdY - viewHeight) {
            finalGravity = Gravity.BOTTOM | Gravity.START;
        }
        // 4. Bottom right corner detection
        else if (currentX >= screenWidth - marginThresholdX - viewWidth && currentY >= screenHeight - marginThresholdY - viewHeight) {
            finalGravity = Gravity.BOTTOM | Gravity.END;
        }
        // 5. Left edge detection
        else if (currentX <= marginThresholdX) {
            finalGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }
        // 6. Right border detection
        else if (currentX >= screenWidth - marginThresholdX - viewWidth) {
            finalGravity = Gravity.END | Gravity.CENTER_VERTICAL;
        }
        // 7. Top and bottom border detection
        else if (currentY <= marginThresholdY) {
            finalGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (currentY >= screenHeight - marginThresholdY - viewHeight) {
            finalGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        // 8. Fallback: Center align
        else {
            finalGravity = Gravity.CENTER;
        }

        return finalGravity;
    }

    /**
     * Report the window's top-left as last written to windowParams, not the physics position.
     */
    public int getLastPositionX() {
        return windowParams.x;
    }

    public int getLastPositionY() {
        return windowParams.y;
    }

    /**
     * Gathers the icon and text views and three fixed dimensions, then hands them to
     * FloatLayoutMeasureTask. Posting to capsuleView's queue runs the task on a later main-thread
     * turn instead of inside this call. capsuleView must exist, so this is only called with the
     * summary layout.
     */
    private void measureCapsuleSizes() {
        View headerIcon = findViewById(R.id.iv_default);
        View menuView = findViewById(R.id.default_text);
        int ivHeight = getResources().getDimensionPixelSize(R.dimen.dp26);
        int marginStart = getResources().getDimensionPixelSize(R.dimen.dp16);
        int marginEnd = getResources().getDimensionPixelSize(R.dimen.dp24);

        // Obtain the width of new capsule control
        capsuleView.post(new FloatLayoutMeasureTask(this, headerIcon, menuView, ivHeight, marginStart, marginEnd));
    }

    /**
     * Cubic Bézier curve from the two control points, created on first use and shared so each
     * animator gets the same easing.
     */
    private PathInterpolator getPathInterpolator() {
        if (pathInterpolator == null) {
            pathInterpolator = new PathInterpolator(0.19f, 0.00f, 0.07f, 1.00f);
        }
        return pathInterpolator;
    }

    /**
     * An UNSPECIFIED spec lets the timer report the natural width of its current text, and two
     * fixed dimensions are then added. A timer measuring 120 px with dimensions of 78 and 72 px
     * gives a 270 px capsule. voipTimer must be non-null, so this needs the summary layout.
     */
    private int getCapsuleWidth() {
        int specSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        voipTimer.measure(specSize, specSize);
        return voipTimer.getMeasuredWidth()
                + getResources().getDimensionPixelSize(R.dimen.dp26)
                + getResources().getDimensionPixelSize(R.dimen.dp24);
    }

    /**
     * Stores the params, moves the physics to that rectangle, and then records the starting centre
     * ratio that configuration changes rely on.
     */
    public void setParamsAndPhysicRect(WindowManager.LayoutParams params) {
        this.windowParams = params;
        updatePhysicalRect();
        // This method must run before anything that reads windowParams.
        toRelativePosition(windowParams.x, windowParams.y);
    }

    /**
     * Affects only the target of the next shrink or reopen; an animation that is already running
     * keeps its sizes.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * Must run after the layout is inflated into this container, because every view is looked up
     * by id here.
     */
    public void initViews() {
        minimizedView = findViewById(R.id.floating_view_minimized_voip);
        floatView = findViewById(R.id.floating_view_big);
        leftBubble = findViewById(R.id.left_bubble);
        rightBubble = findViewById(R.id.right_bubble);
        // Only the summary layout has a capsule and a timer. Those fields stay null otherwise.
        if (supportsSummary) {
            capsuleView = findViewById(R.id.floating_view_small);
            voipTimer = findViewById(R.id.voip_chronometer);
            capsuleView.setOnClickListener(new FloatClickListener(this, 2));
            voipTimer.setOnChronometerTickListener(new FloatChronometerListener(this));
        }
        rightBubble.setOnClickListener(new FloatClickListener(this, 0));
        leftBubble.setOnClickListener(new FloatClickListener(this, 1));
        // Setting any click listener makes the card clickable, so taps on it are consumed by the
        // card itself.
        floatView.setOnClickListener(new EmptyClickListener());
        setGaussianBlur(minimizedView);
        // Stroke style limits dispatchDraw to the outline, with a width equal to borderWidth.
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(getResources().getColor(R.color.color_white_8, context.getTheme()));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * Runs each time the card is shown. The capsule sizes are measured now, while the card is
     * visible, and the 5 second countdown to the capsule starts.
     */
    public void updateWindowState() {
        if (supportsSummary) {
            measureCapsuleSizes();
        }
        // When the state is not FLOAT_WINDOW_STATE, as it is from the start without the summary,
        // postEnterCapsule returns without scheduling anything.
        postEnterCapsule();
    }

    /**
     * Works as a restart: it clears every callback on the handler, including an earlier pending
     * shrink, then schedules a new one. Calls at 0 s and 3 s therefore give a single shrink at 8
     * s. It does nothing outside the float state, so a capsule or bubble is never shrunk.
     */
    public void postEnterCapsule() {
        if (this.state != WindowState.FLOAT_WINDOW_STATE) {
            AudioLog.debug("FloatingLayout", "postEnterCapsuleStateMessage mState is not FLOAT_WINDOW_STATE,return");
            return;
        }
        Long delayMillis = capsuleDelayMs;
        if (capsuleHandler == null) {
            capsuleHandler = new Handler(Looper.getMainLooper());
        }

        Handler handler = capsuleHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The method reference runs on the main looper, the same thread that owns the views it
        // resizes.
        capsuleHandler.postDelayed(this::shrinkToCapsule, delayMillis);
    }

    /**
     * Snapshots the card size, the target size, the start position, the radii (dp28 to dp44) and
     * the anchor, then cross-fades the card out and the capsule in while the animator resizes the
     * content. The window itself is resized only when the animation finishes, and it is moved by
     * calcAnchorOffset then so the anchored edge stays where it was.
     */
    public void shrinkToCapsule() {
        AudioLog.debug("FloatingLayout", "shrinkFloatWindowToCapsule() start");

        this.fromWidth = fullWidth;
        this.fromHeight = fullHeight;
        if (recording) {
            toWidth = getCapsuleWidth();
            this.toHeight = capsuleHeight;
        } else {
            toWidth = recordWidth;
            this.toHeight = recordHeight;
        }

        this.startX = windowParams.x;
        this.startY = windowParams.y;

        // Shrink to capsule set background
        this.background = minimizedView.getBackground();

        this.fromCornerRadius = getResources().getDimensionPixelSize(R.dimen.dp28);
        this.toCornerRadius = getResources().getDimensionPixelSize(R.dimen.dp44);
        // The anchor comes from the full card's position, before anything is resized.
        gravity = getLastPositionGravity();
        containerParams = (FrameLayout.LayoutParams) minimizedView.getLayoutParams();
        containerParams.gravity = gravity;
        minimizedView.setLayoutParams(containerParams);

        // A reused animator keeps the listeners attached on the first call; the fields refreshed
        // above are what the update listener reads.
        if (floatToCapsuleAnimator != null) {
            crossFadeViews(floatView, capsuleView, floatToCapsuleAnimator);
            return;
        }

        floatToCapsuleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        floatToCapsuleAnimator.setDuration(417);
        floatToCapsuleAnimator.setInterpolator(getPathInterpolator());
        floatToCapsuleAnimator.addUpdateListener(new FloatAnimUpdateListener(this, 2));
        floatToCapsuleAnimator.addListener(new Animator.AnimatorListener() {
            // Shared by end and cancel, so a cancelled shrink still finishes in capsule state with
            // the window size, position and physics brought into line.
            private void onAnimationFinished() {
                FloatingLayout.this.animating = false;

                View view = FloatingLayout.this.floatView;
                if (view == null) {
                    AudioLog.warn("FloatingLayout", "updateFloatWindowToCapsuleState mFloatWindow is null, return");
                    return;
                }

                view.setVisibility(View.INVISIBLE);

                WindowManager.LayoutParams params = FloatingLayout.this.windowParams;

                params.width = FloatingLayout.this.toWidth;
                params.height = FloatingLayout.this.toHeight;

                // The "to" pair is passed in the from slots, so the delta is card minus capsule.
                // For BOTTOM | END, a 660x486 card shrinking to 300x150 gives an offset of (360,
                // 336), which keeps the right and bottom edges where they were: startX + 660 =
                // startX + 360 + 300.
                Point offset = FloatingLayout.calcAnchorOffset(FloatingLayout.this.gravity, FloatingLayout.this.fromWidth, FloatingLayout.this.fromHeight, FloatingLayout.this.toWidth, FloatingLayout.this.toHeight, true);

                int newX = FloatingLayout.this.startX + offset.x;
                int newY = FloatingLayout.this.startY + offset.y;

                FloatingLayout.this.floatView.setAlpha(0.0F);
                FloatingLayout.this.capsuleView.setAlpha(1.0F);
                FloatingLayout.this.capsuleView.setVisibility(View.VISIBLE);

                FrameLayout.LayoutParams frameParams = FloatingLayout.this.containerParams;

                // WRAP_CONTENT lets the container size itself to the capsule content once the
                // animated sizes are no longer applied.
                frameParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                frameParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

                FloatingLayout.this.floatView.setLayoutParams(FloatingLayout.this.containerParams);
                FloatingLayout.applyCornerRadius(FloatingLayout.this, (float) FloatingLayout.this.toCornerRadius);
                // Does nothing if the view is no longer attached; in that case the physics below
                // still uses the params set just above.
                FloatingLayout.this.updateWindowBounds(newX, newY, FloatingLayout.this.toWidth, FloatingLayout.this.toHeight);
                FloatingLayout.this.updatePhysicalRect();

                FloatingLayout.this.state = WindowState.CAPSULE_STATE;
                // Recomputed after the state changes, so the centre is measured with the capsule's
                // own size.
                FloatingLayout.this.toRelativePosition(newX, newY);
                AudioLog.debug("FloatingLayout", "shrinkFloatWindowToCapsule end");
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                onAnimationFinished();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                onAnimationFinished();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // Set at start so that a touch-down during the shrink is intercepted instead of
                // reaching the card.
                FloatingLayout.this.animating = true;

            }
        });
        crossFadeViews(floatView, capsuleView, floatToCapsuleAnimator);
    }

    /**
     * This is expand capsule to Float window2
     */
    public static void expandCapsuleToFloatWindow(final FloatingLayout floatingLayout) {
        AudioLog.debug("FloatingLayout", "expandCapsuleToFloatWindow()");

        floatingLayout.toWidth = floatingLayout.fullWidth;
        floatingLayout.toHeight = floatingLayout.fullHeight;

        // The capsule's current laid-out size is the starting size, so a capsule that widened with
        // the timer grows from its real width.
        floatingLayout.fromWidth = floatingLayout.capsuleView.getWidth();
        floatingLayout.fromHeight = floatingLayout.capsuleView.getHeight();

        floatingLayout.fromCornerRadius = floatingLayout.getResources().getDimensionPixelSize(R.dimen.dp44);
        floatingLayout.toCornerRadius = floatingLayout.getResources().getDimensionPixelSize(R.dimen.dp28);


        floatingLayout.startX = floatingLayout.windowParams.x;
        floatingLayout.startY = floatingLayout.windowParams.y;

        int targetGravity = floatingLayout.getLastPositionGravity();
        floatingLayout.gravity = targetGravity;
        floatingLayout.windowParams.width = floatingLayout.toWidth;
        floatingLayout.windowParams.height = floatingLayout.toHeight;

        Point offset = calcAnchorOffset(targetGravity, floatingLayout.toWidth, floatingLayout.toHeight, floatingLayout.fromWidth, floatingLayout.fromHeight, false);
        floatingLayout.endX = floatingLayout.windowParams.x + offset.x;
        floatingLayout.endY = floatingLayout.windowParams.y + offset.y;
        floatingLayout.updateWindowBounds(floatingLayout.endX, floatingLayout.endY, floatingLayout.toWidth, floatingLayout.toHeight);
        floatingLayout.updatePhysicalRect();

        // Switched before the animation, so toRelativePosition and any touch handling already use
        // the full card size.
        floatingLayout.state = WindowState.FLOAT_WINDOW_STATE;
        floatingLayout.toRelativePosition(floatingLayout.endX, floatingLayout.endY);
        floatingLayout.containerParams = (FrameLayout.LayoutParams) floatingLayout.minimizedView.getLayoutParams();
        floatingLayout.containerParams.gravity = targetGravity;
        AudioLog.debug("FloatingLayout", "gravity:" + targetGravity + "endX:" + floatingLayout.endX + "enY" + floatingLayout.endY);
        floatingLayout.minimizedView.setLayoutParams(floatingLayout.containerParams);
        // Both views are visible so that crossFadeViews can fade one out while the other fades in.
        floatingLayout.floatView.setVisibility(View.VISIBLE);
        floatingLayout.capsuleView.setVisibility(View.VISIBLE);
        floatingLayout.background = floatingLayout.minimizedView.getBackground();
        ValueAnimator animator = floatingLayout.capsuleToFloatAnimator;
        if (animator != null) {
            crossFadeViews(floatingLayout.capsuleView, floatingLayout.floatView, animator);
        } else {
            floatingLayout.capsuleToFloatAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            floatingLayout.capsuleToFloatAnimator.setDuration(417);
            floatingLayout.capsuleToFloatAnimator.setInterpolator(floatingLayout.getPathInterpolator());
            floatingLayout.capsuleToFloatAnimator.addUpdateListener(new FloatAnimUpdateListener(floatingLayout, 3));
            floatingLayout.capsuleToFloatAnimator.addListener(new FloatWindowShowListener(floatingLayout));
            crossFadeViews(floatingLayout.capsuleView, floatingLayout.floatView, floatingLayout.capsuleToFloatAnimator);
        }

    }

    /**
     * Reopens a bubble into whatever was showing before the fold, as recorded in lastState. The
     * side comes from the bubble's X compared with half the screen, the window X snaps to the left
     * or right margin, and the card is centred on the bubble unless the bubble is near the top or
     * the bottom. Example: on the left side with bubbleSize 180, toHeight 150 and dragStartY 900,
     * endY is 90 + 900 - 75 = 915, so both centres are at 990.
     */
    public void expandToFloatWindow() {
        // Set before any layout change, so touch-downs are intercepted for the whole setup and
        // animation.
        this.animating = true;
        AudioLog.debug("FloatingLayout", "expandCapsuleToFloatWindow()");
        if (this.lastState == WindowState.CAPSULE_STATE) {
            if (this.recording) {
                this.toWidth = this.capsuleWidth;
                this.toHeight = this.capsuleHeight;
            } else {
                this.toWidth = this.recordWidth;
                this.toHeight = this.recordHeight;
            }
            // Growth starts from the bubble's own size, bubbleInset * 2 by bubbleSize.
            this.fromWidth = this.bubbleInset * 2;
            this.fromHeight = this.bubbleSize;
            this.dragStartX = windowParams.x;
            this.dragStartY = windowParams.y;
            this.background = this.minimizedView.getBackground();
            this.fromCornerRadius = getResources().getDimensionPixelSize(R.dimen.dp12);
            this.toCornerRadius = getResources().getDimensionPixelSize(R.dimen.dp44);
            // A bubble whose top lies below this point would leave the capsule under the bottom
            // margin, so it is pinned to the bottom instead.
            int bottomThreshold = (screenHeight - marginY) - bubbleSize;
            this.bottomLimit = bottomThreshold;
            this.topLimit = this.marginY;
            this.isOnLeft = this.dragStartX < screenWidth / 2;
            if (this.isOnLeft) {
                this.endX = this.marginX;
                if (this.dragStartY < this.marginY) {
                    this.gravity = Gravity.TOP | Gravity.START;
                    this.endY = this.marginY;
                } else if (this.dragStartY > bottomThreshold) {
                    this.gravity = Gravity.BOTTOM | Gravity.START;
                    this.endY = (screenHeight - marginY) - this.toHeight;
                } else {
                    this.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    if (this.toHeight > this.bubbleSize) {
                        this.endY = (this.dragStartY - (this.toHeight / 2)) + (this.bubbleSize / 2);
                    } else if (this.toHeight < this.bubbleSize) {
                        this.endY = ((this.bubbleSize / 2) + this.dragStartY) - (this.toHeight / 2);
                    } else {
                        this.endY = this.dragStartY;
                    }
                }
            } else {
                this.endX = (screenWidth - this.marginX) - this.toWidth;
                if (this.dragStartY < this.marginY) {
                    this.gravity = Gravity.TOP | Gravity.END;
                    this.endY = this.marginY;
                } else if (this.dragStartY > bottomThreshold) {
                    this.gravity = Gravity.BOTTOM | Gravity.END;
                    this.endY = (screenHeight - marginY) - this.toHeight;
                } else {
                    this.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    if (this.toHeight > this.bubbleSize) {
                        this.endY = (this.dragStartY - (this.toHeight / 2)) + (this.bubbleSize / 2);
                    } else if (this.toHeight < this.bubbleSize) {
                        this.endY = ((this.bubbleSize / 2) + this.dragStartY) - (this.toHeight / 2);
                    } else {
                        this.endY = this.dragStartY;
                    }
                }
            }
            // Only the width and X are applied to the window here; the full endX, endY and size
            // are applied when the animation finishes.
            this.windowParams.width = this.toWidth;
            updateWindowPosition(this.endX, this.windowParams.y);
            updatePhysicalRect();
            state = WindowState.CAPSULE_STATE;
            this.containerParams = (FrameLayout.LayoutParams) this.minimizedView.getLayoutParams();
            this.containerParams.gravity = this.gravity;
            AudioLog.debug("FloatingLayout", "gravity:" + this.gravity + "endX:" + this.endX + "enY" + this.endY);
            this.minimizedView.setLayoutParams(this.containerParams);
            this.floatView.setVisibility(View.INVISIBLE);
            this.capsuleView.setVisibility(View.VISIBLE);
            if (this.isOnLeft) {
                this.rightBubble.setVisibility(View.VISIBLE);
                this.leftBubble.setVisibility(View.INVISIBLE);
            } else {
                this.leftBubble.setVisibility(View.VISIBLE);
                this.rightBubble.setVisibility(View.INVISIBLE);
            }
        } else {
            // Restores the full card, or the recording card when there is no summary, at full
            // size.
            this.toWidth = this.fullWidth;
            this.toHeight = this.fullHeight;
            this.fromWidth = this.bubbleInset * 2;
            this.fromHeight = this.bubbleSize;
            this.dragStartX = windowParams.x;
            this.dragStartY = windowParams.y;
            this.background = this.minimizedView.getBackground();
            this.fromCornerRadius = getResources().getDimensionPixelSize(R.dimen.dp12);
            // With the summary the limits are set so that a card centred on the bubble just fits:
            // with marginY 120, fullHeight 486 and bubbleSize 180, topLimit is 273, and a bubble
            // at 273 gives endY = 273 - 243 + 90 = 120, exactly the margin.
            if (this.supportsSummary) {
                this.toCornerRadius = getResources().getDimensionPixelSize(R.dimen.dp28);
                this.bottomLimit = ((screenHeight - this.marginY) - (this.fullHeight / 2)) - (this.bubbleSize / 2);
                this.topLimit = (this.marginY + (this.fullHeight / 2)) - (this.bubbleSize / 2);
            } else {
                this.toCornerRadius = getResources().getDimensionPixelSize(R.dimen.dp20);
                // Without the summary the limits use the bubble's top against the full height
                // instead of its centre.
                this.bottomLimit = (screenHeight - this.marginY) - this.fullHeight;
                this.topLimit = this.marginY;
            }
            this.isOnLeft = this.dragStartX < screenWidth / 2;
            if (this.isOnLeft) {
                this.endX = this.marginX;
                // Above the band the card's top takes the bubble's top.
                if (this.dragStartY < this.topLimit) {
                    this.gravity = Gravity.TOP | Gravity.START;
                    this.endY = this.dragStartY;
                } else if (this.dragStartY > this.bottomLimit) {
                    // Below the band the card's bottom sits marginY above the bottom of the
                    // screen.
                    this.gravity = Gravity.BOTTOM | Gravity.START;
                    this.endY = (screenHeight - marginY) - this.fullHeight;
                } else {
                    this.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    this.endY = (this.dragStartY - (this.fullHeight / 2)) + (this.bubbleSize / 2);
                }
            } else {
                this.endX = (screenWidth - this.marginX) - this.fullWidth;
                if (this.dragStartY < this.topLimit) {
                    this.gravity = Gravity.TOP | Gravity.END;
                    this.endY = this.dragStartY;
                } else if (this.dragStartY > this.bottomLimit) {
                    this.gravity = Gravity.BOTTOM | Gravity.END;
                    this.endY = (screenHeight - marginY) - this.fullHeight;
                } else {
                    this.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    this.endY = (this.dragStartY - (this.fullHeight / 2)) + (this.bubbleSize / 2);
                }
            }
            // The window takes the full size and final position at once; the animator then grows
            // the content inside it.
            this.windowParams.width = this.toWidth;
            this.windowParams.height = this.toHeight;
            updateWindowPosition(this.endX, this.endY);
            updatePhysicalRect();
            if (this.supportsSummary) {
                state = WindowState.FLOAT_WINDOW_STATE;
            } else {
                state = WindowState.AUDIO_RECORD_STATE;
            }
            this.containerParams = (FrameLayout.LayoutParams) this.minimizedView.getLayoutParams();
            this.containerParams.gravity = this.gravity;
            AudioLog.debug("FloatingLayout", "gravity:" + this.gravity + "endX:" + this.endX + "enY" + this.endY);
            this.minimizedView.setLayoutParams(this.containerParams);
            this.floatView.setVisibility(View.VISIBLE);
            if (this.isOnLeft) {
                this.rightBubble.setVisibility(View.VISIBLE);
                this.leftBubble.setVisibility(View.INVISIBLE);
            } else {
                this.leftBubble.setVisibility(View.VISIBLE);
                this.rightBubble.setVisibility(View.INVISIBLE);
            }
        }
        // A reused animator keeps its first listener and picks up the fields refreshed above.
        if (this.expandToFloatAnimator != null) {
            startFadeAnimation();
            return;
        }
        this.expandToFloatAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        this.expandToFloatAnimator.setDuration(417);
        this.expandToFloatAnimator.setInterpolator(getPathInterpolator());
        this.expandToFloatAnimator.addUpdateListener(new FloatAnimUpdateListener(this, 0));
        this.expandToFloatAnimator.addListener(new Animator.AnimatorListener() {
            // Shared by end and cancel. It hides both bubbles, fixes the content at the target
            // size and radius, and then either settles the capsule window bounds or shows the
            // card. Only the summary card path restarts the 5 second shrink.
            private void onAnimationFinished() {
                FloatingLayout.this.animating = false;
                View view = FloatingLayout.this.floatView;
                if (view == null) {
                    AudioLog.warn("FloatingLayout", "onAnimationEnd mFloatWindow is null, return");
                    return;
                }
                FloatingLayout.this.leftBubble.setVisibility(View.INVISIBLE);
                FloatingLayout.this.rightBubble.setVisibility(View.INVISIBLE);

                FloatingLayout.this.containerParams.width = FloatingLayout.this.toWidth;
                FloatingLayout.this.containerParams.height = FloatingLayout.this.toHeight;
                FloatingLayout.this.floatView.setLayoutParams(FloatingLayout.this.containerParams);


                FloatingLayout.applyCornerRadius(FloatingLayout.this, (float) FloatingLayout.this.toCornerRadius);
                if (FloatingLayout.this.lastState == WindowState.CAPSULE_STATE) {
                    FloatingLayout.this.floatView.setAlpha(0.0F);
                    FloatingLayout.this.capsuleView.setAlpha(1.0F);
                    FloatingLayout.this.capsuleView.setVisibility(View.VISIBLE);
                    FloatingLayout.this.state = WindowState.CAPSULE_STATE;
                    FloatingLayout.this.updateWindowBounds(FloatingLayout.this.endX, FloatingLayout.this.endY, FloatingLayout.this.toWidth, FloatingLayout.this.toHeight);
                    FloatingLayout.this.updatePhysicalRect();
                } else {
                    FloatingLayout.this.floatView.setVisibility(View.VISIBLE);
                    FloatingLayout.this.floatView.setAlpha(1.0F);
                    if (FloatingLayout.this.supportsSummary) {
                        FloatingLayout.this.capsuleView.setAlpha(0.0F);
                        FloatingLayout.this.capsuleView.setVisibility(View.INVISIBLE);
                        FloatingLayout.this.state = WindowState.FLOAT_WINDOW_STATE;
                        // Reopening into summary float state restarts the 5 second countdown to
                        // capsule.
                        FloatingLayout.this.postEnterCapsule();
                    } else {
                        FloatingLayout.this.state = WindowState.AUDIO_RECORD_STATE;
                    }
                }
                // Records the centre ratio at the final window position, using the size of the
                // state that was just set.
                FloatingLayout.this.toRelativePosition(FloatingLayout.this.windowParams.x, FloatingLayout.this.windowParams.y);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                onAnimationFinished();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                onAnimationFinished();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        startFadeAnimation();

    }

    /**
     * Needs expandToFloatAnimator to be built. The bubble view on the far side is hidden at once;
     * the capsule then fades in with no delay, or the card fades in after 150 ms, while the expand
     * animator runs at the same time.
     */
    public void startFadeAnimation() {
        if (this.isOnLeft) {
            this.rightBubble.setAlpha(0.0F);
            this.rightBubble.setVisibility(View.INVISIBLE);
        } else {
            this.leftBubble.setAlpha(0.0F);
            this.leftBubble.setVisibility(View.INVISIBLE);
        }
        if (this.lastState == WindowState.CAPSULE_STATE) {
            fadeInView(this.capsuleView, 0L, this.expandToFloatAnimator);
        } else {
            fadeInView(this.floatView, 150L, this.expandToFloatAnimator);
        }

    }

    /**
     * The outgoing view follows the current state (capsule or card) and the incoming bubble
     * follows the side; bubbleAnimator must be built before this is called.
     */
    public void switchBubbleFade() {
        if (this.isOnLeft) {
            if (state == WindowState.CAPSULE_STATE) {
                crossFadeViews(this.capsuleView, this.rightBubble, this.bubbleAnimator);
            } else {
                crossFadeViews(this.floatView, this.rightBubble, this.bubbleAnimator);
            }
        } else if (state == WindowState.CAPSULE_STATE) {
            crossFadeViews(this.capsuleView, this.leftBubble, this.bubbleAnimator);
        } else {
            crossFadeViews(this.floatView, this.leftBubble, this.bubbleAnimator);
        }
    }

    /**
     * Timeline: the outgoing view fades from 1 to 0 over 0 to 180 ms, and the incoming view fades
     * from 0 to 1 over 150 to 400 ms, so the fades overlap by 30 ms. The size animator passed in
     * keeps its own duration, 417 ms from the shown callers. Both views are made visible first,
     * since an alpha animation on an invisible view shows nothing. A new set is built on each
     * call, while the size animator is reused.
     */
    public static void crossFadeViews(View view, View view2, ValueAnimator valueAnimator) {
        AnimatorSet animatorSet = new AnimatorSet();
        view.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F);
        ofFloat.setDuration(180L);
        ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(view2, "alpha", 0.0F, 1.0F);
        ofFloat2.setStartDelay(150L);
        ofFloat2.setDuration(250L);
        animatorSet.playTogether(ofFloat, ofFloat2, valueAnimator);
        animatorSet.start();
    }

    /**
     * A delay is applied only when it is positive; the 250 ms fade and the size animator start
     * together.
     */
    public static void fadeInView(View view, long delay, ValueAnimator valueAnimator) {
        AnimatorSet animatorSet = new AnimatorSet();
        view.setVisibility(View.VISIBLE);
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F);
        ofFloat.setDuration(250L);
        if (delay > 0) {
            ofFloat.setStartDelay(delay);
        }
        animatorSet.playTogether(ofFloat, valueAnimator);
        animatorSet.start();
    }

    /**
     * Linear interpolation driven by the eased fraction, applied to floatView. Width from 120 to
     * 660 at fraction 0.5 is 120 + (int) 270 = 390. The cast truncates the product, so fractional
     * pixels are dropped on each frame.
     */
    public static void updateCapsuleExpand(FloatingLayout floatingLayout, ValueAnimator valueAnimator) {
        float animatedFraction = valueAnimator.getAnimatedFraction();
        FrameLayout.LayoutParams layoutParams = floatingLayout.containerParams;
        layoutParams.width = floatingLayout.fromWidth + ((int) ((floatingLayout.toWidth - floatingLayout.fromWidth) * animatedFraction));
        layoutParams.height = floatingLayout.fromHeight + ((int) ((floatingLayout.toHeight - floatingLayout.fromHeight) * animatedFraction));
        floatingLayout.floatView.setLayoutParams(layoutParams);
        applyCornerRadius(floatingLayout, floatingLayout.fromCornerRadius + ((floatingLayout.toCornerRadius - floatingLayout.fromCornerRadius) * animatedFraction));

    }

    /**
     * Besides the size, it grows a margin so the content slides to edgeOffsetX. On the left, with
     * startX 40, fromWidth 660, toWidth 120 and edgeOffsetX -60, the end margin reaches 40 + 660 +
     * 60 - 120 = 640, which puts the bubble at -60 to 60. On the right, the start margin reaches
     * edgeOffsetX - startX, so the bubble's left edge lands on edgeOffsetX.
     */
    public static void updateBubbleExpand(FloatingLayout floatingLayout, ValueAnimator valueAnimator) {
        float animatedFraction = valueAnimator.getAnimatedFraction();
        FrameLayout.LayoutParams layoutParams = floatingLayout.containerParams;
        layoutParams.width = floatingLayout.fromWidth + ((int) ((floatingLayout.toWidth - floatingLayout.fromWidth) * animatedFraction));
        layoutParams.height = floatingLayout.fromHeight + ((int) ((floatingLayout.toHeight - floatingLayout.fromHeight) * animatedFraction));
        if (floatingLayout.isOnLeft) {
            layoutParams.setMarginEnd((int) (((floatingLayout.startX + floatingLayout.fromWidth) - floatingLayout.edgeOffsetX - floatingLayout.toWidth) * animatedFraction));
        } else {
            layoutParams.setMarginStart((int) ((floatingLayout.edgeOffsetX - floatingLayout.startX) * animatedFraction));
        }
        floatingLayout.minimizedView.setLayoutParams(layoutParams);
        applyCornerRadius(floatingLayout, floatingLayout.fromCornerRadius + ((floatingLayout.toCornerRadius - floatingLayout.fromCornerRadius) * animatedFraction));

    }

    /**
     * Resizes minimizedView, fades the bubble view on the far side out as 1 - fraction, and moves
     * the corner radius with the same fraction.
     */
    public static void updateFloatToCapsule(FloatingLayout floatingLayout, ValueAnimator valueAnimator) {
        float animatedFraction = valueAnimator.getAnimatedFraction();
        FrameLayout.LayoutParams layoutParams = floatingLayout.containerParams;
        layoutParams.width = floatingLayout.fromWidth + ((int) ((floatingLayout.toWidth - floatingLayout.fromWidth) * animatedFraction));
        layoutParams.height = floatingLayout.fromHeight + ((int) ((floatingLayout.toHeight - floatingLayout.fromHeight) * animatedFraction));
        floatingLayout.minimizedView.setLayoutParams(layoutParams);
        if (floatingLayout.isOnLeft) {
            floatingLayout.rightBubble.setAlpha(1.0F - animatedFraction);
        } else {
            floatingLayout.leftBubble.setAlpha(1.0F - animatedFraction);
        }
        applyCornerRadius(floatingLayout, floatingLayout.fromCornerRadius + ((floatingLayout.toCornerRadius - floatingLayout.fromCornerRadius) * animatedFraction));
    }

    /**
     * Same interpolation as updateCapsuleExpand, applied to floatView, but it returns early when
     * floatView is null.
     */
    public static void updateFloatWindowFrame(FloatingLayout floatingLayout, ValueAnimator valueAnimator) {
        if (floatingLayout.floatView == null) {
            AudioLog.warn("FloatingLayout", "mFloatWindow is null, return");
            return;
        }

        float fraction = valueAnimator.getAnimatedFraction();
        FrameLayout.LayoutParams layoutParams = floatingLayout.containerParams;

        layoutParams.width = floatingLayout.fromWidth + ((int) ((floatingLayout.toWidth - floatingLayout.fromWidth) * fraction));
        layoutParams.height = floatingLayout.fromHeight + ((int) ((floatingLayout.toHeight - floatingLayout.fromHeight) * fraction));
        floatingLayout.floatView.setLayoutParams(layoutParams);
        float cornerRadius = floatingLayout.fromCornerRadius + ((floatingLayout.toCornerRadius - floatingLayout.fromCornerRadius) * fraction);
        applyCornerRadius(floatingLayout, cornerRadius);

    }

    /**
     * Acts only when the capsule is settled, meaning in capsule state with no animation. It
     * resizes the window only when the timer-based width differs from the container's laid-out
     * width, so ticks that leave the text width unchanged cause no relayout.
     */
    public static void refreshCapsuleWidth(FloatingLayout floatingLayout) {
        if (floatingLayout.state == WindowState.CAPSULE_STATE && !floatingLayout.animating) {
            int newCapsuleWidth = floatingLayout.getCapsuleWidth();
            if (floatingLayout.minimizedView.getWidth() != newCapsuleWidth) {
                floatingLayout.capsuleWidth = newCapsuleWidth;
                floatingLayout.resizeContainer(newCapsuleWidth, floatingLayout.capsuleHeight);
            }
            return;
        }
        AudioLog.debug("FloatingLayout", "current state : " + floatingLayout.state + "  mAnimating : " + floatingLayout.animating);
    }

    /**
     * The delta is the first size pair minus the second. A shrink adds it and an expand subtracts
     * it, for a full delta on end or bottom anchors and half of it on centred ones. Integer
     * division truncates toward zero: a delta of 361 gives 180, and -(361 / 2) gives -180. TOP |
     * START, CENTER and any value not listed fall to zero, so those anchors keep the top-left in
     * place.
     */
    public static Point calcAnchorOffset(int gravity, int toWidth, int toHeight, int fromWidth, int fromHeight, boolean isShrinkAnimation) {
        int deltaX = toWidth - fromWidth;
        int deltaY = toHeight - fromHeight;
        int offsetX, offsetY;

        switch (gravity) {
            case Gravity.TOP | Gravity.END:
                if (isShrinkAnimation) {
                    offsetX = deltaX;
                    offsetY = 0;
                } else {
                    offsetX = -deltaX;
                    offsetY = 0;
                }
                break;

            case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                if (isShrinkAnimation) {
                    offsetX = deltaX / 2;
                    offsetY = 0;
                } else {
                    offsetX = -(deltaX / 2);
                    offsetY = 0;
                }
                break;

            case Gravity.BOTTOM | Gravity.START:
                if (isShrinkAnimation) {
                    offsetX = 0;
                    offsetY = deltaY;
                } else {
                    offsetX = 0;
                    offsetY = -deltaY;
                }
                break;

            case Gravity.BOTTOM | Gravity.END:
                if (isShrinkAnimation) {
                    offsetX = deltaX;
                    offsetY = deltaY;
                } else {
                    offsetX = -deltaX;
                    offsetY = -deltaY;
                }
                break;

            case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                if (isShrinkAnimation) {
                    offsetX = deltaX / 2;
                    offsetY = deltaY;
                } else {
                    offsetX = -(deltaX / 2);
                    offsetY = -deltaY;
                }
                break;

            case Gravity.CENTER_VERTICAL | Gravity.START:
                if (isShrinkAnimation) {
                    offsetX = 0;
                    offsetY = deltaY / 2;
                } else {
                    offsetX = 0;
                    offsetY = -(deltaY / 2);
                }
                break;

            case Gravity.CENTER_VERTICAL | Gravity.END:
                if (isShrinkAnimation) {
                    offsetX = deltaX;
                    offsetY = deltaY / 2;
                } else {
                    offsetX = -deltaX;
                    offsetY = -(deltaY / 2);
                }
                break;

            default:
                // Top-start, center and any other gravity keep their origin
                offsetX = 0;
                offsetY = 0;
                break;
        }

        return new Point(offsetX, offsetY);
    }

    /**
     * Returns the container to WRAP_CONTENT and gives the window the new size at its current X and
     * Y. Physics is resynced first, and it already sees the new size because windowParams.width
     * and height were set just before.
     */
    public void resizeContainer(int width, int height) {
        if (minimizedView == null || windowManager == null) {
            AudioLog.warn("FloatingLayout", "updateContainerBounds  container is null, return");
            return;
        }
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) minimizedView.getLayoutParams();

        containerParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        containerParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

        minimizedView.setLayoutParams(containerParams);

        windowParams.width = width;
        windowParams.height = height;

        int currentX = windowParams.x;
        int currentY = windowParams.y;

        updatePhysicalRect();

        updateWindowBounds(currentX, currentY, width, height);

    }

    /**
     * Builds the window rectangle from windowParams and pushes it into every physics part: the
     * body's attach point, the snap bounds and size, and the physics position. startDrag and
     * setPosition both get the top-left, so the next drag or settle starts where the window
     * actually is.
     */
    public void updatePhysicalRect() {
        if (dragManager == null) {
            AudioLog.warn("FloatingLayout", "updatePhysicalDragRect mDragAnimManager is null, return");
            return;
        }
        AudioLog.debug("FloatingLayout", "lastX:0" + "lastY:0");
        AudioLog.debug("FloatingLayout", "mParemx:" + windowParams.x + " mPramsY:" + windowParams.y + " width:" + windowParams.width + " hegith:" + windowParams.height);
        int newLeft = windowParams.x;
        int newTop = windowParams.y;
        int newRight = newLeft + windowParams.width;
        int newBottom = newTop + windowParams.height;

        viewRect.set(newLeft, newTop, newRight, newBottom);
        FloatDragManager dragAnimManager = dragManager;
        RectF dragRect = dragBounds;

        DragItem body = dragAnimManager.body;
        if (body != null) {
            float attachX = (float) viewRect.left;
            float attachY = (float) viewRect.top;
            PointF attachPoint = body.attachPoint;
            attachPoint.x = attachX;
            attachPoint.y = attachY;
        }
        DragController dragController = dragAnimManager.snapController;
        if (dragController != null) {
            dragController.setBounds(dragRect);
        }
        FloatDragPhysics physics = dragAnimManager.dragPhysics;
        if (physics != null) {
            physics.setSize(viewRect.width(), viewRect.height());
        }
        if (dragController != null) {
            dragController.moveTo(viewRect.width(), viewRect.height());
        }
        if (physics != null) {
            physics.startDrag(viewRect.left, viewRect.top, viewRect.left, viewRect.top);
            physics.setPosition(viewRect.left, viewRect.top);
        }

    }

    /**
     * Writes size and position together and relayouts once. When the view is detached it returns
     * without touching windowParams, which keeps updateViewLayout from being called for a view the
     * WindowManager does not hold.
     */
    public void updateWindowBounds(int x, int y, int width, int height) {
        AudioLog.debug("FloatingLayout", "updateWindowLocationSize:x:" + x + "y:" + y + "width:" + width + " height:" + height);
        if (!isAttachedToWindow()) {
            return;
        }

        windowParams.width = width;
        windowParams.height = height;
        windowParams.x = x;
        windowParams.y = y;
        windowManager.updateViewLayout(this, windowParams);

    }

    /**
     * Moves the window without changing its size, and skips the relayout when the position is
     * unchanged or the view is detached.
     */
    public void updateWindowPosition(int newX, int newY) {
        AudioLog.debug("FloatingLayout", "updateWindowPosition:x:" + newX + "y:" + newY + "width:" + windowParams.width + " height:" + windowParams.height);
        if (!isAttachedToWindow() || (windowParams.x == newX && windowParams.y == newY)) {
            return;
        }

        windowParams.x = newX;
        windowParams.y = newY;
        windowManager.updateViewLayout(this, windowParams);

    }

    /**
     * This is the set blur of bg content
     *
     * @param view
     */
    private void setGaussianBlur(View view) {
        // Wraps the view in a BlurContainer and posts BlurRunnable on its content view, so that
        // work runs on a later main-thread turn.
        if (view == null) {
            AudioLog.warn("FloatingLayout", "setGaussianBlur view is null, return");
            return;
        }
        BlurContainer blurContainer = new BlurContainer(context);
        blurContainer.setContentView(view);
        blurContainer.getContentView().post(new BlurRunnable(this, view));
    }

    /**
     * Vibrates once when the raw touch is within edgeThreshold of a side, the window already
     * touches or passes that side, and the window lies vertically inside the margins. On a 1080 px
     * screen with edgeThreshold 96, a touch at 1000 qualifies once windowParams.x reaches 1080
     * minus the width. No vibration happens in bubble state.
     */
    private void updateEdgeDocking(float moveX) {
        boolean atEdge = false;
        if (state != WindowState.BUBBLE_STATE) {
            if ((moveX <= edgeThreshold && windowParams.x <= 0) || (moveX >= screenWidth - edgeThreshold && windowParams.x >= screenWidth - windowParams.width)) {
                if (windowParams.y > screenHeight - windowParams.height - marginY || windowParams.y < marginY) {
                    atEdge = false;
                } else {
                    atEdge = true;
                }
            }
            if (atEdge) {
                if (!edgeVibrated) {
                    vibrator.vibrate(30);
                    edgeVibrated = true;
                }
                return;
            }
        }
        // The flag re-arms only when the touch or the window leaves the docking zone, as
        // isOutsideDockZone reports it, or when the state is already bubble.
        if (isOutsideDockZone(moveX) || state == WindowState.BUBBLE_STATE) {
            edgeVibrated = false;
        }
    }

    // False only when the touch is at a side edge while the window lies vertically inside the margins
    public boolean isOutsideDockZone(float moveX) {
        if (moveX <= edgeThreshold || moveX >= screenWidth - edgeThreshold) {
            // Unlike updateEdgeDocking this ignores the window's X, so a touch at the edge counts
            // as inside the zone even before the window reaches the side.
            if (windowParams.y >= marginY && windowParams.y <= screenHeight - windowParams.height - marginY) {
                return false;
            }
        }
        return true;
    }

    /**
     * This is the processing of moving animation position
     *
     * @param event is the position changed message of FloatViewState
     */
    @Override
    public void onPhysicsUpdate(DragTarget event) {
        DragItem body = event.item;
        PointF point;
        if (body != null) {
            point = body.position;
        } else {
            point = null;
        }
        float moveX = point.x;
        float moveY = point.y;
        // Positions are truncated to whole pixels, and the window moves only when that pixel
        // position changes, so sub-pixel physics steps cause no relayout.
        int moveX1 = (int) moveX;
        int moveY1 = (int) moveY;
        if (windowParams.x != moveX1 || windowParams.y != moveY1) {
            int left = moveX1;
            int right = left + windowParams.width;
            int top = moveY1;
            int bottom = top + windowParams.height;
            viewRect.set(left, top, right, bottom);
            updateWindowPosition(moveX1, moveY1);
            // Keeps the centre ratio current on each frame, so a configuration change in
            // mid-flight uses the latest position.
            toRelativePosition(moveX1, moveY1);
        }
    }


    /**
     * This is the processing of animation cancellation
     */
    @Override
    public void onPhysicsCancel() {
        AudioLog.debug("FloatingLayout", "onAnimationCancel");
    }


    /**
     * This is the processing of moving animation end
     */
    @Override
    public void onPhysicsEnd(DragTarget event) {
        AudioLog.debug("FloatingLayout", "onAnimationEnd");
        // For an end event of type 3 with no finger down, as reported by the physics, the settled
        // position is logged in whole pixels.
        int flag = event.getType();
        if (flag == 3) {
            FloatDragPhysics dragPhysics = dragManager.dragPhysics;
            boolean released = dragPhysics == null || !dragPhysics.touching;

            if (released) {
                DragItem body = event.item;
                PointF point;
                if (body != null) {
                    point = body.position;
                } else {
                    point = null;
                }
                float animX = point.x;
                float animY = point.y;
                int intAnimX = (int) animX;
                int intAnimY = (int) animY;
                AudioLog.debug("FloatingLayout", "onSteady:x:" + intAnimX + "y:" + intAnimY);
            }

        }
        // The centre ratio, not the pixel position, is saved, so the position survives a change in
        // screen size. apply() writes asynchronously.
        PointF posRatio = toRelativePosition(windowParams.x, windowParams.y);
        float ratioX = posRatio.x;
        Context context = this.context;
        // Each key uses its own editor and apply call, so the two values are committed as two
        // separate writes.
        context.getSharedPreferences("location_config", Context.MODE_PRIVATE).edit().putFloat("lastPositionPX", ratioX).apply();

        float ratioY = posRatio.y;
        context.getSharedPreferences("location_config", Context.MODE_PRIVATE).edit().putFloat("lastPositionPY", ratioY).apply();

    }

    /**
     * This is the processing of animation start
     */
    @Override
    public void onPhysicsStart() {
        AudioLog.debug("FloatingLayout", "onAnimationStart");
    }

    public WindowState getCurrentState() {
        return state;
    }

    /**
     * Static bridge that lets the static update methods and the listeners reach the private
     * setter.
     */
    public static void applyCornerRadius(FloatingLayout floatingLayout, float cornerRadius) {
        floatingLayout.setCornerRadius(cornerRadius);
    }

    /**
     * The GradientDrawable path edits the shared background and sets it on minimizedView again;
     * the other path goes through rootManager and stores the radius for the border. Exceptions are
     * logged rather than thrown, so a failure on one frame does not stop the running animator.
     */
    private void setCornerRadius(float radius) {
        try {
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setCornerRadius(radius);
                minimizedView.setBackground(background);
            } else if (rootManager != null) {
                cornerRadius = radius;
                rootManager.setCornerRadius(radius);
            }
        } catch (Exception e) {
            ErrorLogger.logException("setCornerRadius is Exception : ", e, "FloatingLayout");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PointF ratio;

        WindowState currentState = state;
        boolean isBubble = currentState == WindowState.BUBBLE_STATE;

        ratio = new PointF(floatPosXRatio, floatPosYRatio);
        float ratioX = ratio.x;
        float ratioY = ratio.y;

        Point position = this.configChangeUpdatePosition(isBubble, ratioX, ratioY);
        if (position == null) {
            AudioLog.warn("FloatingLayout", "onConfigurationChanged point is null, return");
            return;
        }

        int newX = position.x;
        int newY = position.y;
        AudioLog.debug("FloatingLayout", "checkConfigurationWhenSwap x = " + this.windowParams.x + "  y= " + this.windowParams.y);
        this.dragBounds.set((float) this.marginX, (float) this.marginY, (float) (this.screenWidth - this.marginX), (float) (this.screenHeight - this.marginY));
        this.updateWindowBounds(newX, newY, this.windowParams.width, this.windowParams.height);
        this.updatePhysicalRect();
    }

    /**
     * Scales the saved centre to the new screen and subtracts half the size of the current state.
     * Example: ratio (0.25, 0.5) on a 2400x1080 screen gives centre (600, 540), and a 660x486 card
     * lands at (270, 297). A bubble keeps its Y and snaps to -bubbleInset or screenWidth -
     * bubbleInset, depending on which half its left edge falls in.
     */
    private Point configChangeUpdatePosition(boolean isBubble, float ratioX, float ratioY) {
        WindowManager windowManager = this.windowManager;
        Point point = null;
        if (windowManager == null) {
            AudioLog.warn("FloatingLayout", "configChangeUpdatePosition mWindowManager is null, return");
        } else {
            Rect calculatedBounds = windowManager.getMaximumWindowMetrics().getBounds();
            int screenWidth = calculatedBounds.width();
            int screenHeight = calculatedBounds.height();
            // The bounds come from getMaximumWindowMetrics, while the constructor used
            // AppConfig.getWindowBounds. The first comparison is therefore between values from
            // those two sources.
            if (screenWidth == this.screenWidth && screenHeight == this.screenHeight) {
                AudioLog.warn("FloatingLayout", "configChangeUpdatePosition width and height not change.");
            } else {
                // The stored screen size is updated here, before the caller rebuilds dragBounds
                // from it.
                this.screenWidth = screenWidth;
                this.screenHeight = screenHeight;
                float moveX = (float) screenWidth * ratioX;
                float moveY = (float) screenHeight * ratioY;

                int moveYInt;
                int moveXInt;
                if (isBubble) {
                    int bubbleWidth = this.bubbleInset;
                    moveYInt = (int) (moveY - this.bubbleSize / 2);
                    moveXInt = (int) (moveX - bubbleWidth) < screenWidth / 2 ? -bubbleWidth : screenWidth - bubbleWidth;
                } else {
                    View capsule = this.capsuleView;
                    if (this.state == WindowState.CAPSULE_STATE && capsule != null) {
                        int positionWidth = capsule.getWidth();
                        int positionHeight = this.capsuleView.getHeight();
                        moveXInt = (int) (moveX - positionWidth / 2);
                        moveYInt = (int) (moveY - positionHeight / 2);
                    } else {
                        int positionHeight = this.fullHeight;
                        moveXInt = (int) (moveX - this.fullWidth / 2);
                        moveYInt = (int) (moveY - positionHeight / 2);
                    }
                }
                point = new Point(moveXInt, moveYInt);
            }
        }

        return point;
    }

    /**
     * Turns a top-left position into the window centre as screen fractions, using the size of the
     * current state, so it must run after the state field is updated. A 660x486 card at (100, 200)
     * on a 1080x2400 screen has centre (430, 443), which gives about (0.398, 0.185). Capsule state
     * reads capsuleView's laid-out size.
     */
    public PointF toRelativePosition(int x, int y) {
        float ratioX;
        float ratioY;
        if (this.state == WindowState.BUBBLE_STATE) {
            x += this.bubbleInset;
            y += this.bubbleSize / 2;
            ratioX = (float) x * 1.0F / (float) this.screenWidth;
            ratioY = (float) y * 1.0F / (float) this.screenHeight;
        } else if (this.state == WindowState.CAPSULE_STATE) {
            x += this.capsuleView.getWidth() / 2;
            y += this.capsuleView.getHeight() / 2;
            ratioX = (float) x * 1.0F / (float) this.screenWidth;
            ratioY = (float) y * 1.0F / (float) this.screenHeight;
        } else {
            x += this.fullWidth / 2;
            y += this.fullHeight / 2;
            ratioX = (float) x * 1.0F / (float) this.screenWidth;
            ratioY = (float) y * 1.0F / (float) this.screenHeight;
        }

        this.floatPosXRatio = ratioX;
        this.floatPosYRatio = ratioY;
        return new PointF(this.floatPosXRatio, this.floatPosYRatio);
    }

    /**
     * This is intercepted and processed with touch events
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        AudioLog.debug("FloatingLayout", "onInterceptTouchEvent:" + event);
        if (event == null) {
            AudioLog.warn("FloatingLayout", "onInterceptTouchEvent event null");
            return super.onInterceptTouchEvent(event);
        }

        int action = event.getAction();

        switch (action) {
            // While a transition runs, returning true sends the rest of the gesture to
            // onTouchEvent, which consumes it, so child views get no taps mid-animation.
            case MotionEvent.ACTION_DOWN:
                if (animating) {
                    return true;
                }

                downRawX = event.getRawX();
                downRawY = event.getRawY();

                // Any touch-down cancels the pending shrink to the capsule; lift or cancel in
                // float state schedules it again.
                if (capsuleHandler != null) {
                    capsuleHandler.removeCallbacksAndMessages(null);
                }

                lastTouchX = downRawX;
                lastTouchY = downRawY;
                dragDirection = 0;
                return false; // Do not intercept, child views still receive the events

            // MOVE is never intercepted, so movement is tracked here while the child views still
            // receive the events.
            case MotionEvent.ACTION_MOVE:
                float currentRawX = event.getRawX();
                float currentRawY = event.getRawY();

                // Direction Lock
                if (dragDirection == 0) {
                    if (Math.abs(currentRawX - lastTouchX) < Math.abs(currentRawY - lastTouchY)) {
                        dragDirection = 2; // Vertical
                    } else if (Math.abs(currentRawX - downRawX) > Math.abs(currentRawY - lastTouchY)) {
                        dragDirection = 1; // Horizontal
                    }
                }

                float deltaY = currentRawY - lastTouchY;
                lastTouchX = currentRawX;
                lastTouchY = currentRawY;

                // Boundary logic
                boolean atTopEdge = (windowParams.y <= marginY) && (deltaY <= 0);
                boolean atBottomEdge = (windowParams.y > (screenHeight - marginY - windowParams.height)) && (deltaY >= 0);

                // A vertical bubble drag moves the window by the finger's delta directly, without
                // the physics, and saves the ratio on each step.
                if (state == WindowState.BUBBLE_STATE && dragDirection == 2 && !atTopEdge && !atBottomEdge) {
                    // A vertical drag in bubble state moves the bubble up and down directly
                    int newY = (int) (windowParams.y + deltaY);
                    updateWindowPosition(windowParams.x, newY);
                    toRelativePosition(windowParams.x, newY);
                    dragging = true;
                } else if (!dragging) {
                    // Judge the drag event (spring)
                    AudioLog.debug("FloatingLayout", "rawX:" + currentRawX + " rawY:" + currentRawY);
                    // The drag begins once either axis passes the touch slop. The physics starts
                    // from the raw touch and viewRect's top-left, and the velocity tracker is
                    // obtained or cleared. dragging is set even when the physics is missing, so
                    // later MOVEs go to the branch that logs a warning.
                    if (Math.abs(currentRawX - downRawX) > touchSlop || Math.abs(currentRawY - downRawY) > touchSlop) {
                        FloatDragManager dragAnimManager = dragManager;
                        if (dragAnimManager.dragPhysics == null) {
                            AudioLog.warn("FloatDragAnimManager", "beginDrag mPhysics is null");
                        } else {
                            dragAnimManager.isDragging = true;
                            VelocityTracker tracker = dragAnimManager.velocityTracker;
                            if (tracker == null) {
                                dragAnimManager.velocityTracker = VelocityTracker.obtain();
                            } else {
                                tracker.clear();
                            }
                            FloatDragPhysics physics = dragAnimManager.dragPhysics;
                            if (physics != null) {
                                physics.startDrag(currentRawX, currentRawY, viewRect.left, viewRect.top);
                            }
                            VelocityTracker startTracker = dragAnimManager.velocityTracker;
                            if (startTracker != null) {
                                startTracker.addMovement(event);
                            }
                            AudioLog.debug("FloatDragAnimManager",
                                    "beginDrag viewRect = " + viewRect + ", startX = " + currentRawX + ", startY = " + currentRawY);
                        }
                        dragging = true;
                    }
                } else {
                    // Event movement
                    FloatDragManager dragAnimManager = dragManager;
                    // Each later MOVE feeds the raw point to the physics and the velocity tracker;
                    // the physics answers through onPhysicsUpdate, which moves the window.
                    if (dragAnimManager.dragPhysics != null && dragAnimManager.isDragging) {
                        float moveX = event.getRawX();
                        float moveY = event.getRawY();
                        FloatDragPhysics physics = dragAnimManager.dragPhysics;
                        if (physics != null) {
                            physics.updateDrag(moveX, moveY);
                        }
                        if (dragAnimManager.velocityTracker == null) {
                            dragAnimManager.velocityTracker = VelocityTracker.obtain();
                        }
                        VelocityTracker tracker = dragAnimManager.velocityTracker;
                        if (tracker != null) {
                            tracker.addMovement(event);
                        }
                        AudioLog.debug("FloatDragAnimManager", "onDrag moveX = " + moveX + ", moveY = " + moveY);
                    } else {
                        AudioLog.warn("FloatDragAnimManager", "onDrag mPhysics is null");
                    }
                }

                // Edge docking feedback
                updateEdgeDocking(currentRawX);
                return false;

            case MotionEvent.ACTION_UP:
                float upRawX = event.getRawX();
                // The swipe test uses horizontal distance only, measured from the down point.
                boolean isSwipe = Math.abs(upRawX - downRawX) > touchSlop;

                // The bubble reopens on a horizontal swipe that ends outside the side docking
                // zone. The physics released at fold time is rebuilt first.
                if (state == WindowState.BUBBLE_STATE && dragDirection == 1 && isSwipe && isOutsideDockZone(upRawX)) {
                    // Restore bubble
                    dragging = false;
                    dragManager.initPhysics(context, this, this);
                    expandToFloatWindow();
                } else {
                    // Drag reset / folding
                    if (dragging) {
                        if (edgeVibrated) {
                            dragManager.releasePhysics();
                            AudioLog.debug("FloatingLayout", "start fold animator");
                            if (state == WindowState.BUBBLE_STATE) {
                                AudioLog.warn("FloatingLayout", "shrinkCurrentWindowToBubbleState mState is BUBBLE_STATE, return");
                            } else {
                                AudioLog.debug("FloatingLayout", "shrinkFloatWindowToBubble()");

                                // From a capsule, the window keeps the capsule's width, takes the
                                // bubble's height and moves so the bubble is centred on the
                                // capsule. The container's gravity points toward the screen
                                // centre, so the margin animation slides the bubble outward.
                                // Example: startY 600, bubbleSize 180 and capsule height 150 give
                                // bubbleStartY 585, so both centres are at 675.
                                if (this.state == WindowState.CAPSULE_STATE) {
                                    this.fromWidth = this.capsuleView.getWidth();
                                    this.fromHeight = this.capsuleView.getHeight();
                                    this.toWidth = this.bubbleInset * 2;
                                    this.toHeight = this.bubbleSize;
                                    this.startX = this.windowParams.x;
                                    this.startY = this.windowParams.y;

                                    // Comparing startX with (screenWidth - fromWidth) / 2 is the
                                    // same as asking whether the window's centre is left of the
                                    // screen centre.
                                    this.isOnLeft = this.startX < (this.screenWidth - this.fromWidth) / 2;
                                    if (this.isOnLeft) {
                                        this.edgeOffsetX = -(this.bubbleInset * 2) / 2;
                                        this.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                                    } else {
                                        this.edgeOffsetX = this.screenWidth - (this.bubbleInset * 2) / 2;
                                        this.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                                    }
                                    this.bubbleStartY = this.startY - (this.bubbleSize - this.fromHeight) / 2;

                                    this.background = this.minimizedView.getBackground();

                                    this.fromCornerRadius = getResources().getDimensionPixelSize(R.dimen.dp44);
                                    this.toCornerRadius = getResources().getDimensionPixelSize(R.dimen.dp12);

                                    // Saved so that expandToFloatWindow later restores the capsule
                                    // rather than the card.
                                    this.lastState = this.state;
                                    this.containerParams = (FrameLayout.LayoutParams) this.minimizedView.getLayoutParams();
                                    this.containerParams.gravity = this.gravity;
                                    this.containerParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                                    this.containerParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                                    this.minimizedView.setLayoutParams(this.containerParams);

                                    this.windowParams.width = this.fromWidth;
                                    this.windowParams.height = this.toHeight;
                                    updateWindowPosition(this.startX, this.bubbleStartY);

                                    this.leftBubble.setVisibility(View.VISIBLE);
                                    this.rightBubble.setVisibility(View.VISIBLE);
                                    this.floatView.setVisibility(View.VISIBLE);

                                } else {
                                    // From the card, the window keeps its size and position here;
                                    // only the content and bubbles change.
                                    this.fromWidth = this.fullWidth;
                                    this.fromHeight = this.fullHeight;
                                    this.toWidth = this.bubbleInset * 2;
                                    this.toHeight = this.bubbleSize;
                                    this.startX = this.windowParams.x;
                                    this.startY = this.windowParams.y;

                                    this.isOnLeft = this.startX < (this.screenWidth - this.fullWidth) / 2;
                                    if (this.isOnLeft) {
                                        this.edgeOffsetX = -(this.bubbleInset * 2) / 2;
                                        this.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                                    } else {
                                        this.edgeOffsetX = this.screenWidth - (this.bubbleInset * 2) / 2;
                                        this.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                                    }

                                    this.background = this.minimizedView.getBackground();

                                    this.fromCornerRadius = getResources().getDimensionPixelSize(R.dimen.dp28);
                                    this.toCornerRadius = getResources().getDimensionPixelSize(R.dimen.dp12);

                                    this.lastState = this.state;
                                    this.containerParams = (FrameLayout.LayoutParams) this.minimizedView.getLayoutParams();
                                    this.containerParams.gravity = this.gravity;
                                    this.containerParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                                    this.containerParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                                    this.minimizedView.setLayoutParams(this.containerParams);

                                    this.leftBubble.setVisibility(View.VISIBLE);
                                    this.rightBubble.setVisibility(View.VISIBLE);
                                    this.floatView.setVisibility(View.VISIBLE);
                                }

                                if (this.bubbleAnimator != null) {
                                    switchBubbleFade();
                                } else {
                                    this.bubbleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                                    this.bubbleAnimator.setDuration(417);
                                    this.bubbleAnimator.setInterpolator(getPathInterpolator());
                                    this.bubbleAnimator.addUpdateListener(new FloatAnimUpdateListener(this, 1));
                                    this.bubbleAnimator.addListener(new BubbleStateListener(this));
                                    switchBubbleFade();
                                }
                            }
                        } else {
                            if (state == WindowState.FLOAT_WINDOW_STATE) {
                                postEnterCapsule();
                            }
                            dragManager.endDrag();
                        }
                        dragging = false;
                        // Intercepting the lift makes the children receive ACTION_CANCEL instead
                        // of ACTION_UP, so a drag never ends in a click.
                        return true;
                    }
                    // A tap without a drag also restarts the countdown; returning false lets the
                    // child's click run.
                    if (state == WindowState.FLOAT_WINDOW_STATE) {
                        postEnterCapsule();
                    }
                }

                AudioLog.debug("FloatingLayout", "onEventUp isDrag:" + dragging);
                return false;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag ends the same way as an ordinary drag end, but never folds into
                // a bubble.
                if (dragging) {
                    if (state == WindowState.FLOAT_WINDOW_STATE) {
                        postEnterCapsule();
                    }
                    dragManager.endDrag();
                    dragging = false;
                }
                return false;

            default:
                return false;
        }
    }

    /**
     * This is the dispatchDraw of FloatingLayout
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException e) {
            AudioLog.error("FloatingLayout", "dispatchDraw IllegalArgumentException : " + e);
        }

        if (borderPaint != null && cornerRadius > 0) {
            int left = minimizedView.getLeft() + borderWidth;
            float top = (float) (minimizedView.getTop() + borderWidth);
            float right = (float) (minimizedView.getRight() - borderWidth);
            float bottom = (float) (minimizedView.getBottom() - borderWidth);
            canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, borderPaint);
        }
    }

    /**
     * This is the processing of touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AudioLog.debug("FloatingLayout", "onTouchEvent:" + event);
        // The platform delivers ACTION_OUTSIDE only to a window with FLAG_WATCH_OUTSIDE_TOUCH set
        // in its layout params.
        int action = event.getAction();
        // A touch outside this window: in float state, when no animation is running, it cancels
        // the pending timer and shrinks to the capsule at once.
        if (action == MotionEvent.ACTION_OUTSIDE) {
            if (state == WindowState.FLOAT_WINDOW_STATE && !animating) {
                Handler handler = capsuleHandler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                shrinkToCapsule();
            }
            return true;
        }

        // Every other event is consumed, including the events that onInterceptTouchEvent redirects
        // here during an animation.
        return true;
    }

}
