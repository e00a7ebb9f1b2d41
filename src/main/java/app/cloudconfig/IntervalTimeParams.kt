/*
 * Holds the parsed delay settings, all zero by default; DelayConfigLoader stores the switch as
 * given and the rest in milliseconds.
 */
package app.cloudconfig

data class IntervalTimeParams(
    var decentralizedSwitch: Long = 0L,
    var intervalRandom: Long = 0L,
    var maxInterval: Long = 0L,
    var discreteTime1: Long = 0L,
    var discreteTime2: Long = 0L,
)
