package flow

import app.flow.SlotPredicate
import java.util.concurrent.atomic.AtomicReference

private val NONE = Any()

class StateFlowSlot<SharedFlowSlot> : SlotPredicate<SharedFlowSlot>() {
    /**
     * Each slot can have one of the following states:
     *
     * - `null` -- it is currently free and can be allocated.
     * - `NONE` -- it is allocated.
     */
    private val _state = AtomicReference<Any?>(null)

    /**
     * Claims a free slot by moving it from null to NONE; an allocated slot returns false.
     */
    override fun matches(slot: SharedFlowSlot): Boolean {
        if (_state.get() != null) return false
        _state.set(NONE)
        return true
    }

    /**
     * Frees this slot.
     */
    fun free(slot: SharedFlowSlot) {
        // Back to null, so a later matches call can claim it again.
        _state.set(null)
    }
}
