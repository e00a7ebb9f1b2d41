/*
 * Unpacks the gzip temp file of a downloaded config into a SQLite database file and checks that
 * the file opens read-only. execute() follows the same path as the plain config-file loader. It
 * also builds the target from the config's own type, creates missing parent directories, and
 * returns whether the file opened as a database, paired with its path. The listener gets states 2,
 * 3 and 4 in that order: when the copy starts, when the file is found, and when the database
 * opens.
 */
package app.cache

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import app.cloudconfig.DirConfig
import app.config.ConfigStorage
import app.core.Loadable
import okio.GzipSource
import okio.buffer
import okio.sink
import okio.source
import sdk.tracking.ConfigTask
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class SqliteCacheLoader(val dirConfig: DirConfig, val config: SourceDownRet, val listener: ConfigTask?) : Loadable {

    val inProgress = AtomicBoolean(false)

    val configInfo by lazy { config.updateConfig!! }

    val task by lazy { SqliteCacheTask(this) }

    override fun execute(): Pair<Boolean, String> {
        var isSqlite = true
        var sqliteFile: File? = null
        if (config.dataValid) {
            listener?.onStateChanged(2, null)
            val startLoading = inProgress.compareAndSet(false, true)
            sqliteFile = File(getFilePath())
            val temConfigPath = config.tempConfigFile
            // Copying is skipped only when another call holds the flag and the file exists;
            // otherwise this call writes it, even if it lost the flag.
            if(!startLoading && sqliteFile.exists()){
                val tmp = File(temConfigPath!!)
                if(tmp.exists()){
                    tmp.delete()
                }
            } else {
                val sqliteDir = sqliteFile.parentFile
                if(sqliteDir != null && !sqliteDir.exists()){
                    sqliteDir.mkdirs()
                }
                try {
                    val sink = sqliteFile.sink().buffer()
                    if(temConfigPath == null) throw NullPointerException()
                    val dec = GzipSource(File(temConfigPath).source())
                    sink.writeAll(dec)
                    sink.flush()
                    sink.close()
                    dec.close()
                    File(temConfigPath).delete()
                } catch (e: Exception) {
                    listener?.onError(e)
                    // Clearing the file makes the result false and skips the open check below.
                    sqliteFile = null
                }
            }
        }
        // Invalid data also leaves sqliteFile null, so such a call returns false with the path
        // from getFilePath.
        if(sqliteFile != null && sqliteFile.exists()){
            listener?.onStateChanged(3, null)
            try {
                sqliteFile.setWritable(true)
                val database = SQLiteDatabase.openDatabase(sqliteFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
                if (database.isOpen) {
                    database.close()
                    listener?.onStateChanged(4, getFilePath())
                } else isSqlite = false
            } catch (e: SQLException) {
                isSqlite = false
                listener?.onError(e)
            }
        } else isSqlite = false
        // The flag is reset on every path, so a call after a failed copy or open copies again.
        inProgress.set(false)
        return Pair(isSqlite, getFilePath())
    }

    /**
     * Needs updateConfig set, because configInfo throws otherwise, and execute calls it even for
     * invalid data.
     */
    fun getFilePath(): String {
        return ConfigStorage.configFilePath(
            dirConfig,
            configInfo.configId,
            configInfo.configVersion,
            configInfo.configType
        )
    }

}
