package ui.gesture;

/**
 * Every method defaults to a no-op, so implementers override only the phases they need.
 */
public interface GestureListener {

    default void onGestureStart() {}

    default void onGestureUpdate(DragTarget target) {}

    default void onGestureEnd() {}
}
