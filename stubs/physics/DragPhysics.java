// Stand-in for the maker's closed physics engine (its spring): the spring parameters of a
// behaviour and, made from them by the world, a live spring that pulls a body toward its anchor.
// The spring maths is androidx.dynamicanimation's SpringAnimation, one per axis.
package physics;

import android.graphics.PointF;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import drag.DragItem;

public class DragPhysics {
    /** Spring frequency in Hz. */
    public float stiffness;
    /** Damping ratio: below 1 it bounces, from 1 on it does not. */
    public float damping;
    /** The body the spring pulls. */
    public DragItem item;
    /** Where the spring pulls the body's top-left to. */
    public final PointF anchor = new PointF();

    private final FloatValueHolder xValue = new FloatValueHolder();
    private final FloatValueHolder yValue = new FloatValueHolder();
    private SpringAnimation x;
    private SpringAnimation y;

    /** Starts the spring from the body's position, with its delta as velocity. */
    public void start() {
        x = axis(xValue, item.position.x, item.delta.x);
        y = axis(yValue, item.position.y, item.delta.y);
    }

    private SpringAnimation axis(FloatValueHolder holder, float value, float velocity) {
        double omega = 2 * Math.PI * stiffness;
        SpringForce force = new SpringForce()
                .setStiffness((float) (omega * omega))
                .setDampingRatio(damping);
        holder.setValue(value);
        return new SpringAnimation(holder).setSpring(force).setStartValue(value).setStartVelocity(velocity);
    }

    /** One frame: aims at the anchor and moves the body to where the spring has it. */
    public void pull() {
        aim(x, anchor.x);
        aim(y, anchor.y);
        item.position.set(xValue.getValue(), yValue.getValue());
    }

    private static void aim(SpringAnimation axis, float target) {
        if (!axis.isRunning() && axis.getSpring().getFinalPosition() == target) {
            return;
        }
        axis.animateToFinalPosition(target);
    }

    /** Puts the body somewhere else without stopping its motion. */
    public void jump(PointF position) {
        xValue.setValue(position.x);
        yValue.setValue(position.y);
        x.setStartValue(position.x);
        y.setStartValue(position.y);
    }

    public boolean isRunning() {
        return x.isRunning() || y.isRunning();
    }

    public void stop() {
        x.cancel();
        y.cancel();
    }
}
