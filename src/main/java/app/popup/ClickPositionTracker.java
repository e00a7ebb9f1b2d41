package app.popup;

import android.view.MotionEvent;
import android.view.View;

import accessibility.TalkBackDetector;

/**
 * Keeps the view-local position of the last ACTION_DOWN so a later click can report where it
 * landed. The point stays (0, 0) until the first touch, and onClick treats that as "no touch".
 */
public final class ClickPositionTracker {
    public final MenuItemClickListener mCallback;
    public final View mView;

    public interface PositionCallback {
        void onItemClick(View view, int x, int y);
    }

    public ClickPositionTracker(View window, MenuItemClickListener callback) {
        mView = window;
        mCallback = callback;
    }

    public final float[] touchPoint = new float[2];

    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchPoint[0] = event.getX();
                    touchPoint[1] = event.getY();
                    break;
                // do not care other touch action.
            }
            // Returning false leaves the gesture unconsumed, so the view still raises onClick.
            return false;
        }
    };

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keyboard and TalkBack will raise onClick with 0 position
            if (!TalkBackDetector.isTalkBackEnabled(v.getContext()) && (touchPoint[0] != 0 || touchPoint[1] != 0)) {
                // click type: touch, get anchorView and related position (x, y)
                final int x = Math.round(touchPoint[0]);
                final int y = Math.round(touchPoint[1]);
                mCallback.onItemClick(v, x, y);
            } else {
                // click type: keyboard and talkback, get anchorView's width and height
                mCallback.onItemClick(v, v.getWidth() / 2, v.getHeight() / 2);
            }
        }
    };
}
