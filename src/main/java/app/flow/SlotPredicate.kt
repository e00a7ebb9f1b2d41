package app.flow

/**
 * Subclasses decide, for each F, whether it satisfies this predicate.
 */
public abstract class SlotPredicate<F> {
    public abstract fun matches(flow: F): Boolean
}
