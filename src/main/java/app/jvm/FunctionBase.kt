/*
 * Extends Kotlin's Function marker, parameterised by the result type R.
 */
package app.jvm

// An interface that gives you access to the arity
interface FunctionBase<R> : Function<R> {

    val arity: Int
}
