/*
 * Moves a dragged item toward its bounds after a drag through a spring that drives a helper proxy
 * item. resetDragState uses the input velocity and position to choose a target, either clamped
 * into the bounds or projected along the fling onto an edge, and then starts the spring.
 * commitFrame copies positions between input, proxy and item on each frame and locks an axis once
 * the item passes an edge. The target, clampMask, touchFlags and axis locks are the state shared
 * by these calls; reset and finish recycle the spring and clear the locks. resetDragState
 * dereferences proxy, which layout resolves.
 */
package ui.gesture;

import android.graphics.PointF;
import android.graphics.RectF;
import core.AppConfig;
import drag.DragItem;
import physics.DragPhysics;

public final class DragController extends DragTarget {

    /**
     * Holds the last non-empty bounds given to setBounds; layout pushes them to the item again,
     * and an empty rectangle is never stored here.
     */
    public final RectF savedBounds = new RectF();

    /**
     * Set in MODE_OVERFLOW by commitFrame once the item passes a vertical or horizontal edge;
     * while set, that axis stops following the item's own position. Cleared by reset and finish.
     */
    public boolean lockedX = false;

    public boolean lockedY = false;

    /**
     * Helper item that physics.item points to after layout; the spring moves it, and commitFrame
     * copies its position back into the input.
     */
    public DragItem proxy;

    /**
     * Item alpha saved by resetDragState before pendingAlpha is applied, and restored by finish;
     * zero means there is nothing to restore.
     */
    public float savedAlpha;

    public float pendingAlpha;

    /**
     * Spring anchor position, written by clampX/clampY and the snap helpers and copied to the
     * spring by resetDragState and commitFrame.
     */
    public float targetX = 0.f;

    public float targetY = 0.f;

    // 位: 1 左, 2 上, 4 右, 8 下
    public int touchFlags = 0;

    /**
     * Only DRAG_TYPE_NONE makes isDraggable false; the constructor sets UNBOUNDED, so a new
     * controller is draggable.
     */
    public int dragType = DRAG_TYPE_NONE;

    /**
     * Release speed threshold: 27 times density, for example 81 at density 3. Below it, the fling
     * projection is cancelled.
     */
    public final float snapDistance;

    /**
     * Edges that clampToEdges may choose; a cleared bit keeps that edge's distance at
     * OVERFLOW_MAX, so another enabled edge wins.
     */
    public int edgeMask;

    // The coordinate lock mode
    public int mode;

    /**
     * Bit layout for edgeMask and clampMask; touchFlags uses a different layout in which 2 is top
     * and 4 is right.
     */
    public final static int EDGE_LEFT   = 0x1;
    public final static int EDGE_RIGHT  = 0x2;
    public final static int EDGE_TOP    = 0x4;
    public final static int EDGE_BOTTOM = 0x8;

    // 水平
    public final static int EDGE_XALL   = 0x3;

    // 垂直
    public final static int EDGE_YALL   = 0xc;

    // 全部
    public final static int EDGE_ALL    = 0xf;

    // 坐标模式
    public final static int MODE_OVERFLOW    = 0;
    /**
     * In constrained mode, snapping picks an edge on each axis, which lands the target in a corner
     * instead of on one nearest edge.
     */
    public final static int MODE_CONSTRAINED = 1;

    public final static int DRAG_TYPE_NONE        = 0;
    public final static int DRAG_TYPE_UNBOUNDED   = 1;
    public final static int DRAG_TYPE_BOUNDED     = 2;
    public final static int DRAG_TYPE_CONSTRAINED = 3;
    public final static int DRAG_TYPE_POPUP       = 4;

    /**
     * No item exists yet, so setBounds only stores savedBounds. The physics starts with stiffness
     * 1 and damping 0.4, and clampMask starts as LEFT|TOP.
     */
    public DragController(final RectF savedBounds) {
        dragType = DRAG_TYPE_UNBOUNDED;
        this.setBounds(savedBounds);
        if (isDraggable()) {
            this.physics = new DragPhysics();
            physics.stiffness = 1f;
            physics.damping = 0.4f;
        }

        this.snapDistance = AppConfig.DENSITY * 27;
        this.edgeMask = EDGE_ALL;
        this.mode = MODE_OVERFLOW;

        this.clampMask = EDGE_LEFT | EDGE_TOP;
        // 默认模式
        this.mode = MODE_OVERFLOW;
        this.edgeMask = EDGE_ALL;
    }

    /**
     * Limits on how far the target may lie past an edge before clampToEdges drops that edge; at
     * Float.MAX_VALUE, no finite distance exceeds them.
     */
    public final float maxLeftOverflow = Float.MAX_VALUE;
    public final float maxRightOverflow = Float.MAX_VALUE;
    public final float maxTopOverflow = Float.MAX_VALUE;
    public final float maxBottomOverflow = Float.MAX_VALUE;

    private final static float OVERFLOW_MAX = Float.MAX_VALUE;

    /**
     * Records the edge or edges last snapped to; commitFrame reads its horizontal and vertical
     * bits to decide which axis follows the item.
     */
    public int clampMask;

    // 重置拖动值并吸附边界
    public final void resetDragState() {
        // The base update runs first so that item and input hold current values; the drag logic
        // below runs only when item.refresh(this) returns true, while the pendingAlpha step at the
        // end always runs.
        super.applyUpdate();
        if (item.refresh(this)) {
            if (isDraggable()) {  // 是否可拖动
                PointF position = item.position;
                updateTouchFlags(position.x, position.y);

                boolean springCreated = false;

                boolean cancelSnap = false;

                float velocityX = input.velocity.x;
                float velocityY = input.velocity.y;

                // killSize is just the absolute value of snapDistance. For example, a velocity of
                // (30, 40) gives a speed of 50, which is below 81, so the projection is cancelled.
                float speedSize = (float) StrictMath.sqrt(velocityY * velocityY + velocityX * velocityX);
                float killSize = (float) StrictMath.sqrt(snapDistance * snapDistance);

                // MODE_OVERFLOW also cancels the projection when the item already lies outside its
                // bounds (touchFlags non-zero); constrained mode checks speed only.
                if (mode == MODE_OVERFLOW) {
                    if (speedSize < killSize || touchFlags != 0) {
                        cancelSnap = true;
                    }
                } else if (mode == MODE_CONSTRAINED) {
                    if (speedSize < killSize) {
                        cancelSnap = true;
                    }
                }

                if (cancelSnap) {
                    // A cancelled fling takes the input position clamped into the bounds, then
                    // clampToEdges moves it onto the nearest edge or edges.
                    targetX = clampX(input.position.x);
                    targetY = clampY(input.position.y);
                    // 钳位最近边
                    clampToEdges();
                }

                if (!cancelSnap) {
                    // Projects the fling ray from the item's position onto the bounds.
                    if (mode == MODE_OVERFLOW) {
                        float itemX = item.position.x;
                        float itemY = item.position.y;

                        RectF bounds = item.bounds;

                        float left = bounds.left;
                        float right = bounds.right;

                        float top = bounds.top;
                        float bottom = bounds.bottom;

                        // With zero horizontal velocity, the slope becomes ±MAX_VALUE, signed so
                        // that the velocityX <= 0 branch below picks top for upward motion and
                        // bottom for downward motion.
                        float slope = velocityX == 0 ? (velocityY > 0 ? -Float.MAX_VALUE : Float.MAX_VALUE) : velocityY / velocityX; // 斜率

                        // The fling slope is compared with the slope from the item to a left
                        // corner to find which edge the ray crosses first. Example: item (50, 50)
                        // in bounds 0..100 with velocity (-10, -30) gives slope 3, which is
                        // greater than (50 - 0) / (50 - 0) = 1, so the target becomes the top edge
                        // at x = (0 - 50) / 3 + 50 ≈ 33.3.
                        if (velocityX <= 0) {
                            if (velocityY <= 0 && slope > (itemY - top) / (itemX - left)) {
                                targetY = top;
                                targetX = clampX((top - itemY) / slope + itemX);
                                clampToEdges();
                            } else if (velocityY > 0 && slope <= (itemY - bottom) / (itemX - left)) {
                                targetY = bottom;
                                targetX = clampX((bottom - itemY) / slope + itemX);
                                clampToEdges();
                            } else {
                                targetX = left;
                                targetY = clampY((left - itemX) * slope + itemY);
                                clampToEdges();
                            }

                        } else {
                            // The same test runs against the right corners. Example: velocity (10,
                            // -30) gives slope -3, which is at most (50 - 0) / (50 - 100) = -1, so
                            // the target becomes the top edge at x ≈ 66.7.
                            if (velocityY <= 0 && slope <= (itemY - top) / (itemX - right)) {
                                targetY = top;
                                targetX = clampX((top - itemY) / slope + itemX);
                                clampToEdges();
                            } else if (velocityY > 0 && slope > (itemY - bottom) / (itemX - right)) {
                                targetY = bottom;
                                targetX = clampX((bottom - itemY) / slope + itemX);
                                clampToEdges();
                            } else {
                                targetX = right;
                                targetY = clampY((right - itemX) * slope + itemY);
                                clampToEdges();
                            }
                        }
                    } else if (mode == MODE_CONSTRAINED) {
                        // Constrained mode snaps each axis to the edge in the direction of motion;
                        // a zero component counts as left or top.
                        if (velocityX <= 0) {
                            snapToLeft();
                        } else {
                            snapToRight();
                        }

                        if (velocityY <= 0) {
                            snapToTop();
                        } else {
                            snapToBottom();
                        }
                    }
                }

                // The proxy copies the item's delta only when proxy.type is non-zero, and then
                // starts at the item's position.
                proxy.active = true;
                PointF delta = item.delta;
                if (proxy.type != 0) {
                    proxy.delta.x = delta.x;
                    proxy.delta.y = delta.y;
                }
                setPosition(proxy, item.position);

                // A spring is created only if none is active, and its anchor is set only on the
                // call that creates it; later targets reach an existing spring through
                // commitFrame.
                if (!springActive && (spring = createSpring(physics, item)) != null) {
                    springActive = true;
                    springCreated = true;
                }
                if (springCreated) {
                    spring.anchor.x = targetX;
                    spring.anchor.y = targetY;
                }
            }
        }
        // Applied even when refresh failed; the item's current alpha is saved for finish to
        // restore.
        if (pendingAlpha != 0) {
            savedAlpha = item.alpha;
            item.alpha = pendingAlpha;
            if (proxy != null) proxy.alpha = pendingAlpha;
        }
    }

    /**
     * Runs on each frame to blend the spring-driven proxy position with the item's own position,
     * then commits through the base class.
     */
    @Override
    public final void commitFrame() {
        // Without bounds, touchFlags keeps its previous value.
        if (item.bounds != null) {
            PointF position = item.position;
            updateTouchFlags(position.x, position.y);
        }
        if (mode == MODE_OVERFLOW) {
            input.position.set(proxy.position);

            // A horizontal edge bit in clampMask lets y follow the item, clamped into the target,
            // until the item passes top or bottom (flags 2 or 8); from then on, y stays on the
            // proxy. The next block does the same for x with vertical bits and flags 1 or 4.
            if ((clampMask & EDGE_XALL) != 0) {
                if (!lockedY) {
                    input.position.y = item.position.y;
                    targetY = clampY(input.position.y);
                }
                if ((touchFlags & 2) != 0 || (touchFlags & 8) != 0) {
                    lockedY = true;
                }
            }

            if ((clampMask & EDGE_YALL) != 0) {
                if (!lockedX) {
                    input.position.x = item.position.x;
                    targetX = clampX(input.position.x);
                }
                if ((touchFlags & 1) != 0 || (touchFlags & 4) != 0) {
                    lockedX = true;
                }
            }

            // Once both axes are locked, the item's coordinates copied above are discarded and the
            // proxy position is used whole.
            if (lockedX && lockedY) {
                input.position.set(proxy.position);
            }
            setPosition(item, input.position);

            // The anchor is refreshed on every frame so that snaps made since resetDragState reach
            // the spring.
            if (spring != null) {
                spring.anchor.x = targetX;
                spring.anchor.y = targetY;
                setPosition(proxy, input.position);
            }
        } else if (mode == MODE_CONSTRAINED) {
            // Constrained mode has no axis locking: the item simply follows the proxy.
            input.position.set(proxy.position);

            setPosition(item, input.position);

            if (spring != null) {
                spring.anchor.x = targetX;
                spring.anchor.y = targetY;
                setPosition(proxy, input.position);
            }
        }

        super.commitFrame();
    }

    @Override
    public final int getType() {
        return 3;
    }

    /**
     * A non-draggable controller counts as settled once both delta components are below EPSILON in
     * absolute value.
     */
    @Override
    public final boolean isSettled() {
        if (isDraggable()) {
            return super.isSettled();
        }
        return AppConfig.abs(item.delta.x) < AppConfig.EPSILON && AppConfig.abs(item.delta.y) < AppConfig.EPSILON;
    }

    /**
     * Only a draggable controller hands the item to the base attach; otherwise the call does
     * nothing.
     */
    @Override
    public final void attach(final DragItem item) {
        if (isDraggable()) {
            super.attach(item);
        }
    }

    @Override
    public final void detach() {
        // After the base detach, the proxy is placed at the last input position.
        super.detach();
        if (proxy != null) setPosition(proxy, input.position);
    }

    @Override
    public final void layout() {
        // Re-applies savedBounds to the item; empty saved bounds skip this, including the weight
        // step.
        if (savedBounds != null && !savedBounds.isEmpty()) {
            item.updateBounds(savedBounds);
            item.refresh(this);
            if (isDraggable()) {
                // Weight 50.0 marks a weight this controller has not set; reset restores 50.0 and
                // setSpringParams also only replaces it then.
                if (item.weight == 50.0F) item.weight = physics.stiffness;
            }
        }
        // The proxy is resolved again on each layout and rebound as the physics item.
        if (physics != null) {
            proxy = resolveItem("Assist", proxy);
            physics.item = proxy;
        }
    }

    @Override
    public final void reset() {
        super.reset();
        // Bounds are cleared only when this controller owns the item and pendingBounds is
        // non-empty; the weight returns to the 50.0 default.
        if (item.pendingBounds != null && !item.pendingBounds.isEmpty() && item.owner == this) {
            item.pendingBounds = null;
            item.bounds = null;
            item.weight = 50.0F;
        }
        // Recycles the spring, clears the flags and axis locks, and hands the proxy back to the
        // pool.
        if (isDraggable()) {
            if (springActive) {
                pool.springs.recycle(spring);
                spring = null;
                springActive = false;
            }
            touchFlags = 0;
            lockedX = false;
            lockedY = false;
            pool.release(proxy);
        }
    }

    @Override
    public final boolean finish() {
        // Restores the alpha saved by resetDragState; an owned item's bounds are emptied rather
        // than cleared.
        if (savedAlpha != 0) {
            item.alpha = savedAlpha;
            if (proxy != null) proxy.alpha = savedAlpha;
        }

        if (item.bounds != null && item.owner != null && item.owner == this) {
            item.bounds.setEmpty();
        }
        if (isDraggable()) {
            if (springActive) {
                pool.springs.recycle(spring);
                spring = null;
                springActive = false;
            }
            touchFlags = 0;
            lockedX = false;
            lockedY = false;
            // The proxy is only deactivated, not released, unlike in reset.
            proxy.active = false;
        }
        return super.finish();
    }

    public final void moveTo(float x, float y) {
        if (input != null) {
            // The raw input gets unscaled values while the item moves by x / density; for example,
            // at density 2, moveTo(40, 20) moves the item by (20, 10). The proxy step reads item's
            // center, so it needs item to be set.
            input.rawX = (x);
            input.rawY = (y);
        }
        if (item != null) {
            float density = AppConfig.DENSITY;
            item.moveBy(x / density, y / density);
            item.refresh(this);
        }
        if (proxy != null) {
            proxy.moveBy(item.centerX, item.centerY);
        }
    }

    /**
     * 将目标吸附到最近的边
     */
    public final void clampToEdges() {
        // Distances start at OVERFLOW_MAX so that masked edges lose; inside the bounds each
        // distance is non-negative.
        float dx1 = OVERFLOW_MAX, dx2 = OVERFLOW_MAX;
        float dy1 = OVERFLOW_MAX, dy2 = OVERFLOW_MAX;

        if ((edgeMask & EDGE_LEFT) != 0)   dx1 = targetX - item.bounds.left;
        if ((edgeMask & EDGE_RIGHT) != 0)  dx2 = item.bounds.right - targetX;
        if ((edgeMask & EDGE_TOP) != 0)    dy1 = targetY - item.bounds.top;
        if ((edgeMask & EDGE_BOTTOM) != 0) dy2 = item.bounds.bottom - targetY;

        if (dx1 > maxLeftOverflow && (clampMask & EDGE_LEFT) != 0)     dx1 = OVERFLOW_MAX;
        if (dx2 > maxRightOverflow && (clampMask & EDGE_RIGHT) != 0)   dx2 = OVERFLOW_MAX;
        if (dy1 > maxTopOverflow && (clampMask & EDGE_TOP) != 0)       dy1 = OVERFLOW_MAX;
        if (dy2 > maxBottomOverflow && (clampMask & EDGE_BOTTOM) != 0) dy2 = OVERFLOW_MAX;

        // Only the single nearest edge is snapped, with ties resolved as left, right, top, then
        // bottom. Example: target (30, 90) in 0..100 gives 30, 70, 90 and 10, so bottom wins.
        if (mode == MODE_OVERFLOW) {
            // 钳位最小边
            float nearest = AppConfig.min(AppConfig.min(dy1, dy2), AppConfig.min(dx1, dx2));
            if (AppConfig.approxEquals(nearest, dx1)) {
                snapToLeft();
            } else if (AppConfig.approxEquals(nearest, dx2)) {
                snapToRight();
            } else if (AppConfig.approxEquals(nearest, dy1)) {
                snapToTop();
            } else if (AppConfig.approxEquals(nearest, dy2)) {
                snapToBottom();
            }
        } else if (mode == MODE_CONSTRAINED) {
            // Both the nearest horizontal edge and the nearest vertical edge are snapped; the same
            // example gives left and bottom, which is (0, 100).
            float minX = AppConfig.min(dx1, dx2);
            float minY = AppConfig.min(dy1, dy2);
            if (AppConfig.approxEquals(minX, dx1)) {
                snapToLeft();
            } else if (AppConfig.approxEquals(minX, dx2)) {
                snapToRight();
            }
            if (AppConfig.approxEquals(minY, dy1)) {
                snapToTop();
            } else if (AppConfig.approxEquals(minY, dy2)) {
                snapToBottom();
            }
        }
    }

    public final void updateTouchFlags(float x, float y) {
        // The bits are 1 for left, 4 for right, 2 for top and 8 for bottom. A point inside or on
        // the bounds, missing bounds, or empty bounds without keepEmpty gives 0.
        touchFlags = 0;
        if (item.bounds != null && (keepEmpty || !item.bounds.isEmpty())) {
            if (x < item.bounds.left) {
                touchFlags |= 1;
            } else if (x > item.bounds.right) {
                touchFlags |= 4;
            }

            if (y < item.bounds.top) {
                touchFlags |= 2;
            } else if (y > item.bounds.bottom) {
                touchFlags |= 8;
            }
        }
    }


    public final void snapToBottom() {
        targetY = item.bounds.bottom;
        // In overflow mode, clampMask &= ~clampMask clears every bit, leaving only this edge. In
        // constrained mode, only this axis is cleared: for example, LEFT|TOP (5) becomes 5 & ~0xc
        // = 1, then 1 | 8 = 9, which is LEFT|BOTTOM.
        clampMask &= ~(mode == MODE_CONSTRAINED ? EDGE_YALL : clampMask);
        clampMask |= EDGE_BOTTOM;
    }

    public final void snapToLeft() {
        targetX = item.bounds.left;
        clampMask &= ~(mode == MODE_CONSTRAINED ? EDGE_XALL : clampMask);
        clampMask |= EDGE_LEFT;
    }

    public final void snapToRight() {
        targetX = item.bounds.right;
        clampMask &= ~(mode == MODE_CONSTRAINED ? EDGE_XALL : clampMask);
        clampMask |= EDGE_RIGHT;
    }

    public final void snapToTop() {
        targetY = item.bounds.top;
        clampMask &= ~(mode == MODE_CONSTRAINED ? EDGE_YALL : clampMask);
        clampMask |= EDGE_TOP;
    }

    public final float clampX(float position) {
        // With no bounds, or empty bounds without keepEmpty, the position passes through
        // unchanged; clampY follows the same rule.
        if (item.bounds != null && (keepEmpty || !item.bounds.isEmpty())) {
            if (position < item.bounds.left) {
                return item.bounds.left;
            } else if (position > item.bounds.right) {
                return item.bounds.right;
            }
        }
        return position;
    }

    public final float clampY(float position) {
        if (item.bounds != null && (keepEmpty || !item.bounds.isEmpty())) {
            if (position < item.bounds.top) {
                return item.bounds.top;
            } else if (position > item.bounds.bottom) {
                return item.bounds.bottom;
            }
        }
        return position;
    }

    /**
     * True for every drag type except NONE.
     */
    public final boolean isDraggable() {
        return dragType == DRAG_TYPE_UNBOUNDED || dragType == DRAG_TYPE_CONSTRAINED
                || dragType == DRAG_TYPE_BOUNDED || dragType == DRAG_TYPE_POPUP;
    }

    public final void setBounds(final RectF bounds) {
        // Empty bounds are ignored; the item is updated only once one is attached.
        if (!bounds.isEmpty()) {
            savedBounds.set(bounds);
            if (item != null) {
                item.updateBounds(savedBounds);
                item.refresh(this);
            }
        }
    }

    public final void setSpringParams(final float frequency, final float dampingRatio) {
        // Gives the item weight 5.8 only while it still holds the 50.0 default, and sets the
        // physics and any live spring to stiffness 5.8 and damping 1.1.
        if (item != null && isDraggable()) {
            if (item.weight == 50.0F) item.weight = 5.8f;
        }
        if (physics != null) {
            physics.stiffness = 5.8f;
            physics.damping = 1.1f;
            if (spring != null) {
                spring.stiffness = 5.8f;
                spring.damping = 1.1f;
            }
        }
    }
}
