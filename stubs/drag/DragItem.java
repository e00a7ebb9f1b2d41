// Stand-in for the maker's closed physics engine (its body): a body's place, velocity and the area
// its top-left may rest in. The engine's other names for it (gesture.PhysicsBody,
// ui.gesture.SpringConfig) are folded into this one type.
package drag;

import android.graphics.PointF;
import android.graphics.RectF;

import ui.gesture.DragTarget;

public class DragItem {
    /** Top-left of the body, in pixels. */
    public final PointF position = new PointF();
    /** Velocity in pixels per second. */
    public final PointF delta = new PointF();
    /** Where the body was last put down or picked up. */
    public final PointF attachPoint = new PointF();
    /** The area the body's top-left may rest in: pendingBounds less the body's size. */
    public RectF bounds;
    /** The area the whole body may rest in, as given to updateBounds. */
    public RectF pendingBounds;
    /** The behaviour that last worked out bounds. */
    public DragTarget owner;
    public float alpha = 1.0F;
    /** 50.0 until a behaviour sets it. */
    public float weight = 50.0F;
    /** Half the body's width and height. */
    public float centerX;
    public float centerY;
    public boolean active;
    /** 0 for a body of the app, 1 for a helper body the world made. */
    public int type;

    /** Works bounds out again from pendingBounds and the size. False while there are none. */
    public boolean refresh(DragTarget target) {
        if (pendingBounds == null) {
            return false;
        }
        if (bounds == null) {
            bounds = new RectF();
        }
        float right = Math.max(pendingBounds.left, pendingBounds.right - 2 * centerX);
        float bottom = Math.max(pendingBounds.top, pendingBounds.bottom - 2 * centerY);
        bounds.set(pendingBounds.left, pendingBounds.top, right, bottom);
        owner = target;
        return true;
    }

    public void updateBounds(RectF area) {
        pendingBounds = new RectF(area);
    }

    public void moveBy(float dx, float dy) {
        position.offset(dx, dy);
    }
}
