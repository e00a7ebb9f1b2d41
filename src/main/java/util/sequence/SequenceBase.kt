package util.sequence

/**
 * Adds nothing; open so that SequenceUtils can extend it.
 */
open class SequenceBase
