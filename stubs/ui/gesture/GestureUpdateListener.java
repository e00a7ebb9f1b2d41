// Stand-in for the maker's closed physics engine (its frame listener): told on each frame in which
// a behaviour moved its body. The app's other name for it is gesture.PhysicsAnimationListener.
package ui.gesture;

public interface GestureUpdateListener {
    void onPhysicsUpdate(DragTarget target);
}
