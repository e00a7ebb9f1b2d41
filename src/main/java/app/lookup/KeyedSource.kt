package app.lookup

import g8.Holder

/**
 * Joins Keyed and Holder over the same element type R; adds no members.
 */
interface KeyedSource<R> : Keyed<R>, Holder<R>
