/*
 * Examples: 9 is neither, 10 and 199 are loaded, 200 is failed, and negative values are neither.
 */
package util

/**
 * The load states of a config trace: below 10 idle or busy, 10..199 loaded (101..199 changed by an
 * update), 200 and up failed, with the error code in the trace's type.
 */
fun Int.isConfigLoaded(): Boolean = this in 10..199

fun Int.isConfigFailed(): Boolean = this >= 200
