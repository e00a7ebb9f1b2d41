// Stand-in for the maker's spring-physics spring (rebound style): the state that the panel's spring
// callback reads and pins.
package spring;

public class Spring {
    public static final class PhysicsState {
        public double position;
        public double velocity;
    }

    public final PhysicsState currentState = new PhysicsState();
    public final PhysicsState previousState = new PhysicsState();
    public double startValue;
    public boolean wasAtRest = true;
}
