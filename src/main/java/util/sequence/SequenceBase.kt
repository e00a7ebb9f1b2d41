package util.sequence

import a1.AppConfig

/**
 * Adds nothing to AppConfig; open so that SequenceUtils can extend it.
 */
open class SequenceBase : AppConfig()
