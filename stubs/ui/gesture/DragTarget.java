// Stand-in for the maker's closed physics engine (its behaviour base): a behaviour works on one
// body of a PhysicsWorld and moves it with a spring. The engine's other names for it
// (gesture.PhysicsEvent, the event its listeners get, and ui.gesture.Draggable) are folded into
// this one type.
package ui.gesture;

import android.graphics.PointF;

import drag.DragItem;
import physics.DragPhysics;

public abstract class DragTarget {
    /** The body this behaviour moves; set by setup() from config. */
    public DragItem item;
    /** The body to work on, given before setup(). */
    public DragItem config;
    public final Input input = new Input();
    /** Spring parameters, and the body the spring pulls. */
    public DragPhysics physics;
    /** The live spring while springActive. */
    public DragPhysics spring;
    public boolean springActive;
    /** Whether empty bounds still clamp. */
    public boolean keepEmpty;
    /** The world this behaviour was added to. */
    public PhysicsWorld pool;
    /** Friction of the body's free glide after a release. */
    public float friction = 1.0F;

    boolean running;

    public static final class Input {
        /** Velocity in pixels per second. */
        public final PointF velocity = new PointF();
        public final PointF position = new PointF();
        public float rawX;
        public float rawY;
    }

    public void setup() {
        attach(config);
    }

    public void attach(DragItem item) {
        this.item = item;
    }

    public void detach() {
        item = null;
    }

    /** Called when the behaviour is added to a world. */
    public void layout() {
        if (physics != null) {
            physics.item = item;
        }
    }

    /** Reads the body into input. */
    public void applyUpdate() {
        input.position.set(item.position);
        input.velocity.set(item.delta);
    }

    /** Called on each frame, after the springs moved their bodies. */
    public void commitFrame() {
        input.velocity.set(item.delta);
    }

    public int getType() {
        return 0;
    }

    public boolean isSettled() {
        return (spring == null || !spring.isRunning()) && !pool.isGliding(item);
    }

    /** Stops the behaviour and leaves its body at rest. */
    public void reset() {
        running = false;
        if (springActive) {
            pool.springs.recycle(spring);
            spring = null;
            springActive = false;
        }
    }

    /** Ends the behaviour once settled. True if it was still running. */
    public boolean finish() {
        boolean wasRunning = running;
        running = false;
        item.delta.set(0.0F, 0.0F);
        return wasRunning;
    }

    public void setPosition(DragItem body, PointF position) {
        body.position.set(position);
        if (spring != null && spring.item == body) {
            spring.jump(position);
        }
    }

    /** A spring with physics' parameters, pulling physics' body, or item when it has none. */
    public DragPhysics createSpring(DragPhysics physics, DragItem item) {
        return pool.springs.obtain(physics, physics.item != null ? physics.item : item);
    }

    /** The world's helper body of that name, unless one is held already. */
    public DragItem resolveItem(String name, DragItem current) {
        return current != null ? current : pool.obtain(name);
    }
}
