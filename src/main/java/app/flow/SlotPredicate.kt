package app.flow

import flow.b_2

/**
 * Subclasses decide, for each b_2, whether it satisfies this predicate.
 */
public abstract class SlotPredicate<F> {
    public abstract fun matches(flow: b_2): Boolean
}
