package app.config

import ui.gesture.SpringPhysics

/**
 * Adds no behavior to SpringPhysics; FloatDragManager uses it as the drag behaviour.
 */
internal class FloatDragPhysics : SpringPhysics() {

}
