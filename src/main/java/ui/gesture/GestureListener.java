package ui.gesture;

/**
 * Callbacks for the start, end and cancel of physics-driven motion; all default to doing nothing.
 */
public interface GestureListener {

    default void onPhysicsStart() {}

    default void onPhysicsEnd(DragTarget target) {}

    default void onPhysicsCancel() {}
}
