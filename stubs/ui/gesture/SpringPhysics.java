// Stand-in for the maker's closed physics engine (its drag behaviour): while a finger holds the
// body, a stiff spring pulls it after the finger; on release it hands the body, with the finger's
// velocity, to the world, which glides it and starts the snap behaviours. The app's other name for
// it is gesture.DragPhysics.
package ui.gesture;

import android.graphics.PointF;

import physics.DragPhysics;

public class SpringPhysics extends DragTarget {
    /** True while a finger holds the body. */
    public boolean touching;
    /** Run when the finger lets go. */
    public Runnable callback;

    private final PointF grab = new PointF();

    public void setSpringParams(float frequency, float dampingRatio) {
        physics = new DragPhysics();
        physics.stiffness = frequency;
        physics.damping = dampingRatio;
    }

    public void setSize(int width, int height) {
        item.centerX = width / 2.0F;
        item.centerY = height / 2.0F;
    }

    /** The finger is down at x, y on a body whose top-left is at left, top. */
    public void startDrag(float x, float y, float left, float top) {
        pool.interrupt(item);
        item.attachPoint.set(left, top);
        grab.set(x - left, y - top);
        item.delta.set(0.0F, 0.0F);
        setPosition(item, item.attachPoint);
        if (!springActive) {
            spring = createSpring(physics, item);
            springActive = true;
        }
        spring.anchor.set(item.attachPoint);
        touching = true;
        pool.run(this);
    }

    public void updateDrag(float x, float y) {
        if (touching) {
            spring.anchor.set(x - grab.x, y - grab.y);
            pool.run(this);
        }
    }

    /** Puts the body at x, y and stops it. */
    public void setPosition(float x, float y) {
        touching = false;
        reset();
        pool.interrupt(item);
        item.position.set(x, y);
        item.attachPoint.set(x, y);
    }

    public void fling(float velocityX, float velocityY) {
        touching = false;
        reset();
        item.delta.set(velocityX, velocityY);
        if (callback != null) {
            callback.run();
        }
        pool.fling(item);
    }

    @Override
    public boolean isSettled() {
        return !touching && super.isSettled();
    }
}
