package r8

// An interface that gives you access to the arity
interface f_2<R> : Function<R> {

    val arity: Int
}
