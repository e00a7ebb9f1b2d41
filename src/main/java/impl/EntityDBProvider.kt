/*
 * Opens the SQLite file at the config's path read-only, takes the first non-internal table in
 * creation order and turns each row into an Entity whose map keeps column order. queryParams is
 * not read, so every query returns the whole table. onConfigUpdated swaps the path that later
 * queries open.
 */
package impl

import android.database.sqlite.SQLiteDatabase
import api.EntityProvider
import app.checkupdate.ConfigCacheEntry
import model.Entity
import model.QueryParams
import java.io.File

/**
 * Reads a database config (type 1): every row of its table, as column name to value in column
 * order.
 */
class EntityDBProvider(val config: ConfigCacheEntry) : EntityProvider<Entity> {

    private var databasePath = config.configPath

    fun query(queryParams: QueryParams): List<Entity> {
        // An empty path or absent file gives an empty list instead of an open failure.
        if (databasePath.isEmpty() || !File(databasePath).exists()) return emptyList()
        val rows = ArrayList<Entity>()
        // use closes the database on every exit, including the early return when no table is
        // found.
        SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            val table = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name != ? ORDER BY rowid",
                arrayOf("table", "sqlite_%", "android_metadata")
            ).use { if (it.moveToFirst()) it.getString(0) else null } ?: return emptyList()
            // Doubled quotes keep a name such as a"b one quoted identifier, "a""b".
            db.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"", null).use { cursor ->
                while (cursor.moveToNext()) {
                    val row = LinkedHashMap<String, String?>()
                    for (i in 0 until cursor.columnCount) {
                        row[cursor.getColumnName(i)] = cursor.getString(i)
                    }
                    rows.add(Entity(row))
                }
            }
        }
        return rows
    }

    override fun onConfigUpdated(changeType: Int, configId: String, moduleName: String) {
        if (config.configId == configId) databasePath = moduleName
    }
}
