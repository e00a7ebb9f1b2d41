/*
 * Holds mutable slot storage for subclasses: a nullable slot array plus capacity and count fields.
 */
package app.flow

abstract class SlotBuffer<S : SlotPredicate<*>> {
    @JvmField
    var slots: Array<S?>? = null
    @JvmField
    var capacity: Int = 0
    @JvmField
    var count: Int = 0
}
