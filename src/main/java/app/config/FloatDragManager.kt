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
    @JvmField var xSpring: FloatDragPhysics? = null
    @JvmField var ySpring: DragController? = null
    var physics: PhysicsWorld? = null
    @JvmField var isDragging: Boolean = false
    @JvmField var springConfig: DragItem? = null
    @JvmField var velocityTracker: VelocityTracker? = null

    /**
     * Does nothing unless a drag is active and the physics was set up. Otherwise it flings with
     * the tracked velocity and then recycles the tracker.
     */
    fun endDrag() {
        if (xSpring == null || !this.isDragging) {
            AudioLog.warn("FloatDragAnimManager", "endDrag mPhysics is null")
            return
        }
        isDragging = false
        // Velocity in pixels per second (units of 1000 ms), capped at 24000.
        velocityTracker?.computeCurrentVelocity(1000, 24000f)
        // With no tracker the fling starts at zero velocity.
        val xVelocity = velocityTracker?.xVelocity ?: 0f
        val yVelocity = velocityTracker?.yVelocity ?: 0f
        xSpring?.fling(xVelocity, yVelocity)
        velocityTracker?.recycle()
        // Cleared after recycle so the recycled tracker is never used again.
        velocityTracker = null
        AudioLog.debug("FloatDragAnimManager", "endDrag xVel = $xVelocity, yVel = $yVelocity")
    }

    /**
     * Must run before endDrag, which returns early while xSpring is null. Both bodies share one
     * springConfig and the same two listeners.
     */
    fun initPhysics(context: Context, listener: GestureListener, updateListener: GestureUpdateListener) {
        springConfig = DragItem()
        physics = PhysicsWorld(context).also {
            val xSlope: Float = 15f
            val xDamp: Float = 0.6f
            val xPhysics = FloatDragPhysics().apply {
                callback = Runnable {
                }
                setSpringParams(xSlope, xDamp)
                config = springConfig
                setup()
            }
            xSpring = xPhysics

            val ySlope: Float = 5.8f
            val yDamp: Float = 1.1f
            val yPhysics = DragController(RectF()).apply {
                setSpringParams(ySlope, yDamp)
                friction = 8f
                config = springConfig
                setup()
            }
            ySpring = yPhysics
        }.apply {
            addBody(xSpring)
            addBody(ySpring)
            // Both bodies were assigned in the also block above, so the !! cannot fail here.
            arrayOf<DragTarget?>(xSpring, ySpring).forEach {
                addListener(it!!, listener)
            }
            arrayOf<DragTarget?>(xSpring, ySpring).forEach {
                addUpdateListener(it!!, updateListener)
            }
        }
    }

    fun releasePhysics() {
        AudioLog.debug("FloatDragAnimManager", "releasePhysics")
        // If release throws, the references stay set and the error is only logged.
        try {
            physics?.release()
            physics = null
            xSpring = null
            ySpring = null
        } catch (exception: Exception) {
            AudioLog.error("FloatDragAnimManager", "mPhysics release error: " + exception.message)
        }
    }

}
