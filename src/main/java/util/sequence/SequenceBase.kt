package util.sequence

/**
 * Adds nothing to AppConfig; open so that SequenceUtils can extend it.
 */
open class SequenceBase
