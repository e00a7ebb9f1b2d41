package flow

import app.common.AppConfig
import app.flow.SlotPredicate
import kotlinx.atomicfu.atomic

class StateFlowSlot : SlotPredicate<SharedFlowSlot>() {
    /**
     * Each slot can have one of the following states:
     *
     * - `null` -- it is currently free and can be allocated.
     * - `NONE` -- it is allocated.
     */
    private val _state = atomic<Any?>(null)

    /**
     * Claims a free slot by moving it from null to NONE; an allocated slot returns false.
     */
    override fun matches(slot: SharedFlowSlot): Boolean {
        if (_state.value != null) return false
        _state.value = AppConfig.NONE
        return true
    }

    /**
     * Frees this slot.
     */
    fun free(slot: SharedFlowSlot) {
        // Back to null, so a later matches call can claim it again.
        _state.value = null
    }
}
