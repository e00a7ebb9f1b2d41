/*
 * Value handed from download or verification to the install step. Path and config are nullable, so
 * an invalid result can carry neither.
 */
package app.cache

import app.checkupdate.ConfigData

/**
 * Result of verifying (or downloading) a config package: whether it is valid, where its payload
 * was staged, and which config and version it holds.
 */
class SourceDownRet(
    val dataValid: Boolean,
    val tempConfigFile: String?,
    val updateConfig: ConfigData?
) {
    override fun toString(): String {
        return "SourceDownRet(dataValid=$dataValid, tempConfigFile=$tempConfigFile, updateConfig=$updateConfig)"
    }
}
