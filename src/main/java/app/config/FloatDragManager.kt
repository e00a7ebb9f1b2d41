/*
 * Owns a small physics setup for a dragged floating item. initPhysics creates one DragItem body, a
 * PhysicsWorld and two spring behaviours attached to it. endDrag hands the tracked release
 * velocity to the drag behaviour as a fling, and releasePhysics tears the world down. Callers feed
 * state through the public fields, setting isDragging and velocityTracker while a drag is in
 * progress.
 */
package app.config

import android.content.Context
import android.graphics.RectF
import android.view.VelocityTracker
import app.audio.util.AudioLog
import drag.DragItem
import ui.gesture.DragController
import ui.gesture.DragTarget
import ui.gesture.GestureListener
import ui.gesture.GestureUpdateListener
import ui.gesture.PhysicsWorld

internal class FloatDragManager {
    @JvmField var dragPhysics: FloatDragPhysics? = null
    @JvmField var snapController: DragController? = null
    var physics: PhysicsWorld? = null
    /**
     * Must be true for endDrag to fling; endDrag clears it before flinging.
     */
    @JvmField var isDragging: Boolean = false
    @JvmField var body: DragItem? = null
    @JvmField var velocityTracker: VelocityTracker? = null

    fun endDrag() {
        if (dragPhysics == null || !this.isDragging) {
            AudioLog.warn("FloatDragAnimManager", "endDrag mPhysics is null")
            return
        }
        isDragging = false
        // Units of 1000 give pixels per second, with each component capped at 24000 in magnitude.
        // With no tracker, both velocities fall back to 0f.
        velocityTracker?.computeCurrentVelocity(1000, 24000f)
        val xVelocity = velocityTracker?.xVelocity ?: 0f
        val yVelocity = velocityTracker?.yVelocity ?: 0f
        dragPhysics?.fling(xVelocity, yVelocity)
        // The tracker is recycled and dropped here, so the next drag needs a new one before its
        // endDrag.
        velocityTracker?.recycle()
        velocityTracker = null
        AudioLog.debug("FloatDragAnimManager", "endDrag xVel = $xVelocity, yVel = $yVelocity")
    }

    /**
     * Must run before endDrag, which returns early while dragPhysics is null. Both behaviours move
     * one body and share the same two listeners.
     */
    fun initPhysics(context: Context, listener: GestureListener, updateListener: GestureUpdateListener) {
        body = DragItem()
        physics = PhysicsWorld(context).also {
            val dragSlope: Float = 15f
            val dragDamp: Float = 0.6f
            dragPhysics = FloatDragPhysics().apply {
                callback = Runnable {
                }
                setSpringParams(dragSlope, dragDamp)
                config = body
                setup()
            }

            val snapSlope: Float = 5.8f
            val snapDamp: Float = 1.1f
            snapController = DragController(RectF()).apply {
                setSpringParams(snapSlope, snapDamp)
                friction = 8f
                config = body
                setup()
            }
        }.apply {
            addBody(dragPhysics)
            addBody(snapController)
            // Both behaviours were assigned in the also block above, so the !! cannot fail here.
            arrayOf<DragTarget?>(dragPhysics, snapController).forEach {
                addListener(it!!, listener)
            }
            arrayOf<DragTarget?>(dragPhysics, snapController).forEach {
                addUpdateListener(it!!, updateListener)
            }
        }
    }

    fun releasePhysics() {
        AudioLog.debug("FloatDragAnimManager", "releasePhysics")
        try {
            // Fields are cleared only after release returns; if release throws, physics and both
            // behaviours stay set. body and velocityTracker are never cleared here.
            physics?.release()
            physics = null
            dragPhysics = null
            snapController = null
        } catch (exception: Exception) {
            AudioLog.error("FloatDragAnimManager", "mPhysics release error: " + exception.message)
        }
    }

}
