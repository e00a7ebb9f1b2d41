// Stand-in for the maker's closed physics engine (its world): holds the behaviours, steps them on
// the Choreographer while any runs, and tells their listeners. When a held body is let go it
// glides (androidx.dynamicanimation's FlingAnimation) and each DragController on it starts its
// snap (resetDragState).
package ui.gesture;

import android.content.Context;
import android.view.Choreographer;

import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drag.DragItem;
import physics.DragPhysics;

public class PhysicsWorld implements Choreographer.FrameCallback {
    public final Springs springs = new Springs();

    private final List<DragTarget> bodies = new ArrayList<>();
    private final Map<DragTarget, List<GestureListener>> listeners = new HashMap<>();
    private final Map<DragTarget, List<GestureUpdateListener>> updateListeners = new HashMap<>();
    private final Map<String, DragItem> helpers = new HashMap<>();
    private final FloatValueHolder glideX = new FloatValueHolder();
    private final FloatValueHolder glideY = new FloatValueHolder();
    private FlingAnimation flingX;
    private FlingAnimation flingY;
    private DragItem gliding;
    private boolean framePosted;

    public static final class Springs {
        public DragPhysics obtain(DragPhysics params, DragItem body) {
            DragPhysics spring = new DragPhysics();
            spring.stiffness = params.stiffness;
            spring.damping = params.damping;
            spring.item = body;
            spring.start();
            return spring;
        }

        public void recycle(DragPhysics spring) {
            if (spring != null) {
                spring.stop();
            }
        }
    }

    public PhysicsWorld(Context context) {
    }

    public void addBody(DragTarget body) {
        body.pool = this;
        bodies.add(body);
        body.layout();
    }

    public void addListener(DragTarget body, GestureListener listener) {
        listeners.computeIfAbsent(body, key -> new ArrayList<>()).add(listener);
    }

    public void addUpdateListener(DragTarget body, GestureUpdateListener listener) {
        updateListeners.computeIfAbsent(body, key -> new ArrayList<>()).add(listener);
    }

    public DragItem obtain(String name) {
        DragItem helper = helpers.get(name);
        if (helper == null) {
            helper = new DragItem();
            helper.type = 1;
            helpers.put(name, helper);
        }
        return helper;
    }

    public void release(DragItem helper) {
        helpers.values().remove(helper);
    }

    /** Stops everything, cancelling what runs, and lets go of the behaviours. */
    public void release() {
        Choreographer.getInstance().removeFrameCallback(this);
        framePosted = false;
        stopGlide();
        for (DragTarget body : new ArrayList<>(bodies)) {
            boolean wasRunning = body.running;
            body.reset();
            body.detach();
            if (wasRunning) {
                for (GestureListener listener : listenersOf(listeners, body)) {
                    listener.onPhysicsCancel();
                }
            }
        }
        bodies.clear();
        listeners.clear();
        updateListeners.clear();
    }

    boolean isGliding(DragItem item) {
        return gliding != null && gliding == item;
    }

    void run(DragTarget body) {
        body.running = true;
        if (!framePosted) {
            framePosted = true;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    /** Stops the glide of the item and every other behaviour running on it. */
    void interrupt(DragItem item) {
        if (isGliding(item)) {
            stopGlide();
        }
        for (DragTarget body : bodies) {
            if (body.item == item && !(body instanceof SpringPhysics) && body.finish()) {
                for (GestureListener listener : listenersOf(listeners, body)) {
                    listener.onPhysicsCancel();
                }
            }
        }
    }

    /** The item was let go with its delta as velocity: it glides and its snaps start. */
    void fling(DragItem item) {
        for (DragTarget body : bodies) {
            if (body.item == item && body instanceof DragController) {
                startGlide(item, body.friction);
                ((DragController) body).resetDragState();
                run(body);
                for (GestureListener listener : listenersOf(listeners, body)) {
                    listener.onPhysicsStart();
                }
            }
        }
    }

    private void startGlide(DragItem item, float friction) {
        stopGlide();
        gliding = item;
        flingX = glide(glideX, item.position.x, item.delta.x, friction);
        flingY = glide(glideY, item.position.y, item.delta.y, friction);
    }

    private static FlingAnimation glide(FloatValueHolder holder, float value, float velocity, float friction) {
        holder.setValue(value);
        FlingAnimation fling = new FlingAnimation(holder).setFriction(friction);
        fling.setStartValue(value);
        fling.setStartVelocity(velocity);
        fling.start();
        return fling;
    }

    private void stopGlide() {
        if (gliding != null) {
            flingX.cancel();
            flingY.cancel();
            gliding = null;
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        framePosted = false;
        if (gliding != null) {
            gliding.position.set(glideX.getValue(), glideY.getValue());
            if (!flingX.isRunning() && !flingY.isRunning()) {
                gliding = null;
            }
        }
        for (DragTarget body : new ArrayList<>(bodies)) {
            if (!body.running) {
                continue;
            }
            if (body.spring != null) {
                body.spring.pull();
            }
            body.commitFrame();
            for (GestureUpdateListener listener : listenersOf(updateListeners, body)) {
                listener.onPhysicsUpdate(body);
            }
            if (body.running && body.isSettled() && body.finish()) {
                for (GestureListener listener : listenersOf(listeners, body)) {
                    listener.onPhysicsEnd(body);
                }
            }
        }
        for (DragTarget body : bodies) {
            if (body.running) {
                run(body);
            }
        }
    }

    private static <T> List<T> listenersOf(Map<DragTarget, List<T>> map, DragTarget body) {
        List<T> list = map.get(body);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
