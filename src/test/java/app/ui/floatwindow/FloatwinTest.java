/*
 * Drives the floating call card from start to finish under Robolectric. A call-record broadcast
 * starts the recorder service, the call screen comes to the front, and the test then touches,
 * idles, rotates and resizes the card that the service adds to the window manager. All time comes
 * from the main looper, which idle advances in 16 ms frames, so animations, the shrink countdown
 * and SystemClock move only when a test idles. Touches are given in pixels of the 1080x2400 screen
 * that 360x800 dp at xxhdpi produces. They are shifted into the card's own coordinates before
 * dispatch.
 */
package app.ui.floatwindow;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManagerGlobal;

import com.oplus.app.OplusAppSwitchManager;
import com.oplus.audiomonitor.AudioApplication;
import com.oplus.audiomonitor.R;
import com.oplus.audiomonitor.VoipTestBase;
import com.oplus.audiomonitor.voiprecord.OplusVoipRecorderService;

import org.junit.After;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import app.audio.util.PrefsHelper;
import app.config.FloatingViewVoip;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating call card (FloatingLayout) that the service shows from the call-record broadcast,
 * touched on a 1080x2400 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatwinTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Down time of the gesture in progress. An ACTION_DOWN sets it, and every later move and up
     * reuses it so they read as one gesture.
     */
    private long downTime;
    /**
     * Set by card and destroyed after each test. It stays null if card fails before the service is
     * built.
     */
    private ServiceController<OplusVoipRecorderService> session;

    /**
     * While paused, the choreographer posts each frame at the frame delay on the main looper, so
     * frames run only as idle moves the clock.
     */
    @Before
    public void frames() {
        // A frame every 16 ms of the test clock, as on a 60 Hz display.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /**
     * The card the service puts on screen: the call-record broadcast, the service it starts, then
     * the call screen in front. Its saved screen ratio puts its top left corner at x, y.
     */
    private FloatingLayout card(int x, int y) {
        VoipTestBase.startStandIns((Application) context);
        idle(16);
        // These switches and preferences are set before the broadcast, so they are in place when
        // the service starts. The enabled package matches the one in the broadcast and the call
        // screen used below.
        AudioApplication.summarySupported.setValue(true);
        FloatingViewVoip.stateLiveData.setValue(false);
        PrefsHelper.getInstance().putInt("audio_function_toggle", 1);
        PrefsHelper.getInstance().putString("enable_record_app", "com.tencent.mm");
        // Each value is saved as the ratio of the card centre to the screen size. With a card 660
        // px wide and x = 210, PX is (210 + 330 + 0.5) / 1080, about 0.5005. The extra half pixel
        // keeps float error from pulling ratio times 1080 below the whole-pixel centre of 540.
        context.getSharedPreferences("location_config", 0).edit()
                .putFloat("lastPositionPX", (x + px(R.dimen.dp220) / 2 + 0.5f) / 1080f)
                .putFloat("lastPositionPY", (y + px(R.dimen.dp162) / 2 + 0.5f) / 2400f).commit();
        // Turns the call-record state on for the call app. The receiver starts the service, and
        // the shadow only records that start.
        context.sendBroadcast(new Intent("android.media.ACTION_AUDIO_VOIP_CALL_RECORD_STATE")
                .putExtra("VoiceCallState", true).putExtra("VoiceCallPackage", "com.tencent.mm")
                .putExtra("VoiceCallUid", 10123));
        idle(16);
        // Robolectric does not run started services. So the intent is taken from the shadow, and
        // the service is built and given onStartCommand by hand, with flags 0 and start id 1.
        Intent started = shadowOf((Application) context).getNextStartedService();
        session = Robolectric.buildService(OplusVoipRecorderService.class, started).create().startCommand(0, 1);
        idle(100);
        // Brings the call app's call screen to the front. The 100 ms that follow let the card be
        // added and laid out before it is read.
        OplusAppSwitchManager.getInstance().dispatchActivityEnter(
                new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.voip.ui.VideoActivity"));
        idle(100);
        // The full-size card held by the service's floating view. The checks below require it to
        // be attached to the window manager and visible.
        FloatingLayout layout = session.get().floatingView.mFloatingSmall;
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().contains(layout));
        assertEquals(View.VISIBLE, layout.getVisibility());
        return layout;
    }

    @After
    public void endSession() {
        if (session != null) {
            session.destroy();
            // Half a second lets work posted during destroy run on the looper before the next test
            // starts.
            idle(500);
        }
    }

    /**
     * Advances the main looper one 16 ms frame at a time, so each frame's callbacks run before the
     * next frame. The ms value is rounded up to whole frames: idle(100) runs 7 frames (112 ms),
     * and idle(0) runs none.
     */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private int px(int dimen) {
        // Pixel size of a dimension, rounded to a whole pixel; at this density one dp is three
        // pixels.
        return context.getResources().getDimensionPixelSize(dimen);
    }

    /** A touch at screen x, y, as the window gets it. */
    private void touch(FloatingLayout layout, int action, float x, float y) {
        // Robolectric's uptime follows the looper clock, so idle calls between touches show up as
        // elapsed event time.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Meta state is 0, and the event still carries screen coordinates at this point.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        // Shifts from screen to card coordinates by the window's position. For example, a screen
        // touch at x 400 on a card whose window x is 300 arrives at 100.
        event.offsetLocation(-layout.windowParams.x, -layout.windowParams.y);
        layout.dispatchTouchEvent(event);
        // The event was obtained here and is not used after dispatch, so it goes back to the pool.
        event.recycle();
    }

    /** Down at the start, moves in 16 ms steps, then the finger holds still for a while. */
    private void drag(FloatingLayout layout, float fromX, float fromY, float toX, float toY) {
        touch(layout, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Ten moves, each covering a tenth of the distance. From 400,700 to 800,900, each step is
        // 40 px across and 20 px down.
        for (int i = 1; i <= 10; i++) {
            idle(16);
            touch(layout, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
        }
        // Twenty more moves at the end point give 320 ms with no motion before any up that the
        // test sends.
        for (int i = 0; i < 20; i++) {
            idle(16);
            touch(layout, MotionEvent.ACTION_MOVE, toX, toY);
        }
    }

    private void shrinkByOutsideTouch(FloatingLayout layout) {
        // An outside touch at the origin with down time 0, the action a window receives when a
        // touch lands off it.
        MotionEvent outside = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
        layout.dispatchTouchEvent(outside);
        outside.recycle();
        // Half a second for the shrink to finish.
        idle(500);
    }

    @Test
    public void theCardIsBuiltFullSizeWithItsBorder() {
        FloatingLayout layout = card(210, 120);

        assertEquals(px(R.dimen.dp220), layout.windowParams.width);
        assertEquals(px(R.dimen.dp162), layout.windowParams.height);
        assertEquals(FloatingLayout.WindowState.FLOAT_WINDOW_STATE, layout.getCurrentState());
        // Drag physics exist as soon as the card is built, before any touch.
        assertNotNull(layout.dragManager.dragPhysics);
        // The blur set the window root, so the border is drawn with the full window's radius.
        assertNotNull(layout.rootManager);
        assertEquals(px(R.dimen.dp28), layout.cornerRadius, 0f);
    }

    @Test
    public void dragMovesTheCardThenReleaseSnapsItToAnEdgeAndSavesItsPlace() {
        FloatingLayout layout = card(300, 600);
        // Moves of 40 x 20 px: the drag starts at the first one past touch slop, and from there
        // the card follows the finger.
        int first = ViewConfiguration.get(context).getScaledTouchSlop() / 40 + 1;

        drag(layout, 400, 700, 800, 900);
        // The window moves by the finger's travel after the drag starts. With first = 1, x is 300
        // + 800 - 440 = 660 and y is 600 + 900 - 720 = 780.
        assertEquals(300 + 800 - (400 + 40 * first), layout.windowParams.x);
        assertEquals(600 + 900 - (700 + 20 * first), layout.windowParams.y);

        touch(layout, MotionEvent.ACTION_UP, 800, 900);
        // 1.5 s for the snap animation after release.
        idle(1500);
        // Past the right side of the margins, so it settles on the right edge.
        assertEquals(1080 - layout.marginX - layout.fullWidth, layout.windowParams.x);
        int y = layout.windowParams.y;
        // Only the side is fixed; the top must land between the top and bottom margins.
        assertTrue(y >= layout.marginY && y <= 2400 - layout.marginY - layout.fullHeight);
        SharedPreferences prefs = context.getSharedPreferences("location_config", 0);
        // The saved ratio is of the card centre, using integer halves of the width and height, and
        // must match to within 1e-4.
        assertEquals((layout.windowParams.x + layout.fullWidth / 2) / 1080f, prefs.getFloat("lastPositionPX", 0), 1e-4);
        assertEquals((y + layout.fullHeight / 2) / 2400f, prefs.getFloat("lastPositionPY", 0), 1e-4);
        // The in-memory last position agrees with the window after the snap.
        assertEquals(layout.windowParams.x, layout.getLastPositionX());
        assertEquals(y, layout.getLastPositionY());
    }

    @Test
    public void idleFiveSecondsShrinksToTheCapsuleMeasuredWhileVisible() {
        FloatingLayout layout = card(210, 120);
        View icon = layout.findViewById(R.id.iv_default);
        View label = layout.findViewById(R.id.default_text);
        // The label must already be laid out, so the capsule width was measured from real sizes.
        assertTrue(label.getWidth() > 0);
        // The capsule width is icon plus dp26 plus label, taken from the full card while these
        // views were shown.
        assertEquals(icon.getWidth() + px(R.dimen.dp26) + label.getWidth(), layout.recordWidth);

        // 4800 ms is exactly 300 frames, and the card is still full at that point. The next 700
        // ms, which is 44 frames or 704 ms, covers both the end of the countdown and the shrink.
        idle(4800);
        assertEquals(FloatingLayout.WindowState.FLOAT_WINDOW_STATE, layout.getCurrentState());
        idle(700);
        assertEquals(FloatingLayout.WindowState.CAPSULE_STATE, layout.getCurrentState());
        assertEquals(layout.recordWidth, layout.windowParams.width);
        assertEquals(layout.recordHeight, layout.windowParams.height);
        // Anchored at the top centre, where the full window was.
        assertEquals(210 + (layout.fullWidth - layout.recordWidth) / 2, layout.windowParams.x);
        // The top edge does not move. With a 660 px card and a 300 px capsule, x would be 210 +
        // 180 = 390.
        assertEquals(120, layout.windowParams.y);
        // The capsule's border uses the dp44 radius instead of the full card's dp28.
        assertEquals(px(R.dimen.dp44), layout.cornerRadius, 0f);
    }

    @Test
    public void anOutsideTouchShrinksAtOnce() {
        FloatingLayout layout = card(210, 120);

        // No countdown is involved; the outside touch and 500 ms are enough.
        shrinkByOutsideTouch(layout);

        assertEquals(FloatingLayout.WindowState.CAPSULE_STATE, layout.getCurrentState());
        assertEquals(layout.recordWidth, layout.windowParams.width);
    }

    @Test
    public void tappingTheCapsuleExpandsItAndTheCountdownStartsAgain() {
        FloatingLayout layout = card(210, 120);
        shrinkByOutsideTouch(layout);

        // A click on the capsule view, followed by 500 ms for the expansion.
        layout.capsuleView.performClick();
        idle(500);

        assertEquals(FloatingLayout.WindowState.FLOAT_WINDOW_STATE, layout.getCurrentState());
        assertEquals(layout.fullWidth, layout.windowParams.width);
        // Expanding restores the full card's old left edge, 210, instead of the capsule's centred
        // x.
        assertEquals(210, layout.windowParams.x);
        // After another 5.5 s the card is a capsule again, which shows that expanding restarted
        // the countdown.
        idle(5500);
        assertEquals(FloatingLayout.WindowState.CAPSULE_STATE, layout.getCurrentState());
    }

    @Test
    public void theRecordingCapsuleFollowsTheTimerWidth() {
        FloatingLayout layout = card(210, 120);
        shrinkByOutsideTouch(layout);

        // As recording starts: the timer replaces the icon and label.
        layout.setRecording(true);
        layout.findViewById(R.id.iv_default).setVisibility(View.GONE);
        layout.findViewById(R.id.default_text).setVisibility(View.GONE);
        layout.voipTimer.setVisibility(View.VISIBLE);
        // The timer is started, then given 1100 ms of frames before the width is checked.
        layout.voipTimer.start();
        idle(1100);

        // An UNSPECIFIED spec measures the timer at its natural width. The expected capsule width
        // is that width plus dp26 plus dp24.
        int natural = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.voipTimer.measure(natural, natural);
        assertEquals(layout.voipTimer.getMeasuredWidth() + px(R.dimen.dp26) + px(R.dimen.dp24), layout.windowParams.width);
        // The capsule width field agrees with the window.
        assertEquals(layout.capsuleWidth, layout.windowParams.width);
    }

    @Test
    public void aCapsuleReleasedAtTheSideFoldsIntoABubbleAndUnfoldsCentredOnIt() {
        FloatingLayout layout = card(210, 120);
        shrinkByOutsideTouch(layout);
        int width = layout.windowParams.width;
        int height = layout.windowParams.height;
        // The finger starts on the capsule centre.
        float fingerX = layout.windowParams.x + width / 2f;
        float fingerY = layout.windowParams.y + height / 2f;

        // Drags the capsule to x 1070, 10 px from the right side of the screen.
        drag(layout, fingerX, fingerY, 1070, 1200);
        // Flush with the right side, the finger within dp32 of it: one 30 ms buzz.
        assertTrue(layout.edgeVibrated);
        assertEquals(30, shadowOf(layout.vibrator).getMilliseconds());
        // The capsule's centre y is read while the finger still holds it, before release.
        int capsuleCentreY = layout.windowParams.y + height / 2;
        touch(layout, MotionEvent.ACTION_UP, 1070, 1200);
        // 600 ms for the fold after release.
        idle(600);

        assertEquals(FloatingLayout.WindowState.BUBBLE_STATE, layout.getCurrentState());
        // The bubble's left edge sits bubbleInset short of the right side.
        assertEquals(1080 - layout.bubbleInset, layout.windowParams.x);
        assertEquals(layout.bubbleSize, layout.windowParams.height);
        // The bubble is centred on the capsule's centre height, so its top is that centre minus
        // half of bubbleSize.
        assertEquals(capsuleCentreY, layout.windowParams.y + layout.bubbleSize / 2);
        assertEquals(View.VISIBLE, layout.leftBubble.getVisibility());

        // Clicking the visible bubble unfolds it.
        layout.leftBubble.performClick();
        idle(600);

        assertEquals(FloatingLayout.WindowState.CAPSULE_STATE, layout.getCurrentState());
        // Once unfolded, the capsule sits flush at the right margin with its old size and the same
        // centre height.
        assertEquals(1080 - layout.marginX - width, layout.windowParams.x);
        assertEquals(height, layout.windowParams.height);
        assertEquals(capsuleCentreY, layout.windowParams.y + height / 2);
    }

    @Test
    public void aVerticalSlideMovesTheBubbleWithoutUnfoldingIt() {
        FloatingLayout layout = card(210, 120);
        shrinkByOutsideTouch(layout);
        // Releasing at the side folds the capsule into a bubble, as in the previous test.
        drag(layout, layout.windowParams.x + 100, layout.windowParams.y + 50, 1070, 1200);
        touch(layout, MotionEvent.ACTION_UP, 1070, 1200);
        idle(600);
        int y = layout.windowParams.y;

        // The finger starts on the bubble and stays on it, as the bubble follows it.
        drag(layout, 1050, y + 90, 1050, y + 390);
        touch(layout, MotionEvent.ACTION_UP, 1050, y + 390);
        idle(600);

        assertEquals(FloatingLayout.WindowState.BUBBLE_STATE, layout.getCurrentState());
        // The finger moved 300 px down, from 90 to 390 below the old top, and the bubble moved by
        // exactly the same amount.
        assertEquals(y + 300, layout.windowParams.y);
    }

    @Test
    public void aRotationKeepsTheCardAtTheSameScreenFraction() {
        FloatingLayout layout = card(300, 600);
        // A short drag of 100 px each way, then 1.5 s to settle.
        drag(layout, 400, 700, 500, 800);
        touch(layout, MotionEvent.ACTION_UP, 500, 800);
        idle(1500);
        // Ratios of the full card's centre, in the same form as they are saved.
        float ratioX = (layout.windowParams.x + layout.fullWidth / 2f) / 1080f;
        float ratioY = (layout.windowParams.y + layout.fullHeight / 2f) / 2400f;

        // Adding the land qualifier swaps the screen to 2400 by 1080. The card receives the new
        // configuration directly.
        RuntimeEnvironment.setQualifiers("+land");
        layout.dispatchConfigurationChanged(context.getResources().getConfiguration());

        assertEquals(2400, layout.screenWidth);
        // Each centre must stay within a pixel of its ratio times the new screen size: ratioX
        // times 2400 across and ratioY times 1080 down.
        assertEquals(ratioX * 2400, layout.windowParams.x + layout.fullWidth / 2f, 1f);
        assertEquals(ratioY * 1080, layout.windowParams.y + layout.fullHeight / 2f, 1f);
        // The service's rotation gives landscape, which has no saved place yet, one on screen.
        session.get().onConfigurationChanged(context.getResources().getConfiguration());
        // The saved landscape y plus the card's height must fit within the 1080 px height.
        assertTrue(session.get().floatingView.getMLastLandscapeY() + layout.getHeight() <= 1080);
    }

    @Test
    public void aStraightDownwardFlingSendsTheCardToTheBottom() {
        FloatingLayout layout = card(300, 600);
        touch(layout, MotionEvent.ACTION_DOWN, 400, 700);
        // Ten moves of 60 px, one every 16 ms, cover 600 px in 160 ms. There is no pause before
        // the up, so the release happens while the finger is still moving.
        for (int i = 1; i <= 10; i++) {
            idle(16);
            touch(layout, MotionEvent.ACTION_MOVE, 400, 700 + 60 * i);
        }
        touch(layout, MotionEvent.ACTION_UP, 400, 1300);
        idle(1500);
        // The card ends flush with the bottom margin.
        assertEquals(2400 - layout.marginY - layout.fullHeight, layout.windowParams.y);
    }

    @Test
    public void aRotationKeepsTheCapsuleCentreAtTheSameScreenFraction() {
        FloatingLayout layout = card(210, 120);
        shrinkByOutsideTouch(layout);
        // Ratios of the capsule centre, which use the capsule's own width and height.
        float ratioX = (layout.windowParams.x + layout.windowParams.width / 2f) / 1080f;
        float ratioY = (layout.windowParams.y + layout.windowParams.height / 2f) / 2400f;

        RuntimeEnvironment.setQualifiers("+land");
        layout.dispatchConfigurationChanged(context.getResources().getConfiguration());

        // Within 2 px: the centre of the odd capsule width is kept in whole pixels.
        assertEquals(ratioX * 2400, layout.windowParams.x + layout.windowParams.width / 2f, 2f);
        assertEquals(ratioY * 1080, layout.windowParams.y + layout.windowParams.height / 2f, 2f);
    }
}
