/*
 * Accepts a file only when its name matches DirConfig.CONFIG_NAME_PATTERN, so directory listings
 * keep just config entries.
 */
package app.cloudconfig

import java.io.File
import java.io.FileFilter

object ConfigFileFilter : FileFilter {

    override fun accept(file: File): Boolean {
        return DirConfig.CONFIG_NAME_PATTERN.matches(file.name)
    }
}
