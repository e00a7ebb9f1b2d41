// Stand-in for the maker's spring-physics spring (rebound style): a damped spring moving a value
// towards its end value, stepped by advance(), telling its listeners.
package spring;

import java.util.ArrayList;
import java.util.List;

public class Spring {
    public static final class PhysicsState {
        public double position;
        public double velocity;
    }

    public final PhysicsState currentState = new PhysicsState();
    public final PhysicsState previousState = new PhysicsState();
    public double startValue;
    public boolean wasAtRest = true;
    private double endValue;
    private final double tension;
    private final double friction;
    private final List<SpringListener> listeners = new ArrayList<>();

    public Spring(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }

    public void addListener(SpringListener listener) {
        listeners.add(listener);
    }

    public void setCurrentValue(double value) {
        startValue = value;
        currentState.position = value;
        previousState.position = value;
        currentState.velocity = 0;
    }

    public void setEndValue(double value) {
        endValue = value;
        if (wasAtRest && !isAtRest()) {
            wasAtRest = false;
            for (SpringListener l : listeners) {
                l.onSpringStarted();
            }
        }
    }

    public boolean isAtRest() {
        return Math.abs(currentState.velocity) < 0.005 && Math.abs(endValue - currentState.position) < 0.005;
    }

    /** Moves the spring by seconds of time. */
    public void advance(double seconds) {
        if (wasAtRest) {
            return;
        }
        previousState.position = currentState.position;
        double acceleration = tension * (endValue - currentState.position) - friction * currentState.velocity;
        currentState.velocity += acceleration * seconds;
        currentState.position += currentState.velocity * seconds;
        for (SpringListener l : listeners) {
            l.onSpringUpdate(this);
        }
        if (isAtRest()) {
            currentState.position = endValue;
            currentState.velocity = 0;
            wasAtRest = true;
            for (SpringListener l : listeners) {
                l.onSpringSettled();
            }
        }
    }
}
