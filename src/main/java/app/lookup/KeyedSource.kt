package app.lookup

import kotlin.reflect.KCallable

/**
 * Joins KCallable and Function over the same element type R; adds no members.
 */
interface KeyedSource<R> : KCallable<R>, Function<R>
