/*
 * ExecutableTask calls execute and casts its untyped result to the task's output type.
 */
package app.core

/**
 * A step that produces its result when executed; each loader narrows the result type.
 */
interface Loadable {
    fun execute(): Any?
}
