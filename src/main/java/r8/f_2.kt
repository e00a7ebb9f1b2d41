package r8

// An interface that gives you access to the arity
interface f_2<R> : g8.a_2<R> {

    val arity: Int
}
