/*
 * Maps each config of one product, process and match condition onto local storage: plain files or
 * directories under a per-condition folder, app databases, or temp files. Version flags and saved
 * versions go to a SharedPreferences file. Names are built from fileSuffix (productId, process
 * name, and "_test" for env 2 or 3) and conditionKey, which lets deleteOtherConditionFiles find
 * and remove data left by other conditions. loadLocalConfigs scans files and databases through
 * addLocalConfig, which keeps one version per config id and deletes the rest. The directories are
 * lazy and are created on first use.
 */
package app.cloudconfig

import android.content.Context
import app.checkupdate.ConfigData
import app.config.ConfigStorage
import app.logger.Logger
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import util.Utils.hashOf
import util.Utils.logInfo
import util.Utils.processName

/**
 * 管理配置数据的目录、数据库以及SharedPreferences存储
 */
class DirConfig(
    private val context: Context,
    env: Int,
    productId: String,
    rootDir: String,
    conditionName: String,
    private val logger: Logger?,
    mProcessName: String
) : ConfigStorage {

    val flag:Boolean = false

    /**
     * The outcome of the last update check: -1 applied, 1 failed with a Wi-Fi-only item, 0 failed.
     */
    var updateState = 0


    /**
     * The condition name enters stored names only as this hashed key starting with "Nearx", and
     * deleteOtherConditionFiles relies on that prefix to spot sibling condition folders.
     */
    private val conditionKey = "Nearx" + hashOf(conditionName)
    private var productVersion = -1
    // env 为 2 或 3 时是测试环境
    private val fileSuffix = "${productId}_${mProcessName.ifEmpty { processName(context) }.also { logInfo("DirConfig", "mProcessName :   $it") }}${when (env) {
        2, 3 -> "_test"
        else -> ""
    }}"
    /**
     * For productId "p1", process "main" and env 2, fileSuffix is "p1_main_test" and this prefix
     * is "Nearx_p1_main_test_<conditionKey>_", which starts every database name for this
     * condition.
     */
    private val filePrefix = "Nearx_${fileSuffix}_${conditionKey}_"
    /**
     * Names the SharedPreferences file; because fileSuffix is hashed here, the files for other
     * conditions share the "CloudConfig@Nearx_<hash>_" start that deleteOtherConditionFiles
     * matches.
     */
    private val spKey = "CloudConfig@Nearx_${hashOf(fileSuffix)}_$conditionKey"
    private val prefs = PrefsStore(context, spKey)

    private val sharedPrefsDir = lazy { File(context.dataDir, "shared_prefs") }

    private fun logDir(message: String) {
        logger?.log("DirData", message)
    }

    /**
     * With rootDir set, uses rootDir/fileSuffix, falling back to the private getDir(fileSuffix)
     * when that folder neither exists nor can be created; with an empty rootDir the private dir is
     * used directly.
     */
    private val configRootDir = lazy {
        if (rootDir.isNotEmpty()) {
            File(rootDir + File.separator + fileSuffix).let {
                if (!it.exists() && !it.mkdirs()) {
                    logDir("create Dir[$it] failed.., use Default Dir")
                    context.getDir(fileSuffix, Context.MODE_PRIVATE)
                } else {
                    it
                }
            }
        } else {
            context.getDir(fileSuffix, Context.MODE_PRIVATE)
        }
    }

    /**
     * One subfolder per condition under the root; mkdir suffices because reading configRootDir has
     * already made the root exist.
     */
    private val baseDir = lazy {
        File(
            "${configRootDir.value}" + File.separator + conditionKey
        ).apply { if (!exists()) mkdir() }
    }

    private val filesDir = lazy {
        File("${baseDir.value}${File.separator}files").apply { if (!exists()) mkdir() }
    }

    private val tempDir = lazy {
        File("${baseDir.value}${File.separator}temp").apply { if (!exists()) mkdirs() }
    }

    /**
     * For configId "abc" and version 3, source 2 gives "<filesDir>/Nearx_abc@3"; source 1 gives an
     * absolute database path named filePrefix + "abc@3"; other sources get a new temp file named
     * with a random UUID and endfix, so repeated calls do not collide.
     */
    override fun getFilePath(version: Int, dataSource: Int, configId: String, endfix: String): String {
        val name = "$configId@$version"
        // 数据来源：1 数据库，2 文件，3 目录，其余为临时文件
        return when (dataSource) {
            3 -> "${filesDir.value}${File.separator}${File.separator}Nearx_$name"
            1 -> context.getDatabasePath("$filePrefix$name").absolutePath
            2 -> "${filesDir.value}${File.separator}Nearx_$name"
            else -> "${File("${baseDir.value}${File.separator}temp").apply { if (!exists()) mkdirs() }}" + File.separator + "Nearx_$name" + "_${UUID.randomUUID()}_" + endfix
        }
    }

    /**
     * 删除旧版本过期的数据存储
     * @param configId 配置ID string
     * @param dataSource 数据来源类型 int
     * @param curFile 当前配置文件 File
     */
    fun deleteOldData(configId: String, dataSource: Int, curFile: File) {
        // Databases are matched by name as filePrefix + configId + "@" + digits; for files,
        // siblings of curFile named Nearx_<configId>@<digits> are deleted.
        if (dataSource == 1) {
            val databases = context.databaseList().filter { "^$filePrefix$configId@\\d+$".toRegex().matches(it) }
            databases.forEach {
                context.deleteDatabase(it)
                logDir("delete old data source($dataSource): $it")
            }
        } else {
            // listFiles returns null when the parent can't be listed; the empty array then makes
            // the loop a no-op.
            val conflictingFiles = curFile.parentFile?.listFiles { _, name ->
                "^Nearx_$configId@\\d+$".toRegex().matches(name)
            } ?: emptyArray()
            conflictingFiles.forEach {
                it.delete()
                logDir("delete old data source($dataSource): $it")
            }
        }
        // Drops the version that saveVersion stored under the plain configId key.
        prefs.remove(configId)
    }

    /**
     * 删除不同配置条件的旧数据
     */
    fun deleteOtherConditionFiles() {
        //file
        configRootDir.value.listFiles().filter {
            // Keeps this condition's folder; every other entry starting with "Nearx" is treated as
            // another condition's data.
            it.name.startsWith("Nearx") && it.name != conditionKey
        }.forEach {
            logDir("delete other conditions file source: $it")
            deleteRecursively(it)
        }

        //database
        val databases = context.databaseList().filter {
            // Picks databases of the same product and process that do not carry this condition's
            // filePrefix.
            it.matches("Nearx_${fileSuffix}_\\S+@\\d+$".toRegex()) && !it.matches("^$filePrefix\\S+@\\d+$".toRegex())
        }
        databases.forEach {
            logDir("delete other conditions data source: $it")
            context.deleteDatabase(it)
        }

        //sharedPreference
        val sharedPref = prefs.sharedPrefsDir.value?.listFiles { _, name ->
            name.startsWith("CloudConfig@Nearx_${hashOf(fileSuffix)}_") && name != "$spKey.xml"
        }
        sharedPref?.forEach {
            logDir("delete other conditions sharedPreference: $it")
            var name = it.name
            // Cuts the name at its first dot, so "name.xml" becomes the preferences name that
            // getSharedPreferences expects.
            name.indexOf(".").let { pos ->
                if (pos != -1) {
                    name = name.substring(0, pos)
                }
            }
            // Clears the contents through the preferences API before the file itself is deleted.
            PrefsStore.clearPrefs(context, name)
            it.delete()
        }
    }

    /**
     * 是否已经存在该配置
     */
    fun hasConfig(configId: String, version: Int): Boolean {
        // Flags are keyed "<configId>_<version>", e.g. "abc_3", and default to false, so a version
        // that was never marked reads as absent.
        return prefs.getBoolean("${configId}_$version")
    }

    /**
     * 将该配置置入prefs
     */
    fun markConfigReady(configId: String, version: Int) {
        prefs.putFlag("${configId}_$version")
    }

    /**
     * 设置当前产品版本号
     */
    fun setProductVersion(version: Int) {
        prefs.putInt("ProductVersion", version)
        logger?.log("DataSource", "update product version. {ProductVersion -> $version}")
    }

    /**
     * 添加本地已有对应类型的配置数据到list中（较高版本的数据放在第0个位置，旧版本的数据被删除）
     */
    fun addLocalConfig(dataSource: Int, list: CopyOnWriteArrayList<ConfigData>, file: File) {
        // Strips "Nearx_" for files and directories, or filePrefix for databases, then splits on
        // "@": "Nearx_abc@3" gives id "abc" and version 3, and a non-numeric version becomes 0.
        val key =
            file.name.substring(if (dataSource == 2 || dataSource == 3) "Nearx_".length else filePrefix.length)
                .split("@")
        val id = key.first()
        val version = key.last().toIntOrNull() ?: 0
        val cache = list.find { it.configId == id }
        // There are three cases: an unseen id is appended; a newer version deletes the stored
        // older one and is inserted at index 0; an equal or older version deletes the scanned
        // entry itself.
        if (cache == null) {
            list.add(ConfigData(dataSource, version, id))
        } else if (cache.configVersion < version) {
            val deleteFile = File(getFilePath(cache.configVersion, dataSource, id))
            // For databases only the file name of the path is passed, since deleteDatabase takes a
            // database name.
            if (dataSource == 1) context.deleteDatabase(deleteFile.name) else deleteFile.delete()
            logDir("delete old data source($dataSource): $deleteFile")
            // The outdated entry stays in the list; loadLocalConfigs drops it because distinctBy
            // keeps the first entry per id, which is this newer one.
            list.add(0, ConfigData(dataSource, version, id))
        } else {
            logDir("delete old data source($dataSource): $cache")
            if (dataSource == 1) context.deleteDatabase(file.name) else file.delete()
        }
    }

    /**
     * 扫描并加载符合条件的本地数据源（config file 和 数据库）
     */
    fun loadLocalConfigs(): ArrayList<ConfigData> {
        val list = CopyOnWriteArrayList<ConfigData>()
        // Regular files count as source 2 and directories as source 3; a null listing skips the
        // loop.
        filesDir.value.listFiles(ConfigFileFilter)?.forEach {
            logDir(">> local cached fileConfig is $it")
            if (it.isFile) {
                addLocalConfig(2, list, it)
            } else {
                addLocalConfig(3, list, it)
            }
        }
        context.databaseList().filter {
            it.matches("^$filePrefix\\S+@\\d+\$".toRegex())
        }.forEach {
            logDir(">> find local config database is [$it]")
            addLocalConfig(1, list, File(it))
        }
        return ArrayList(list.distinctBy { it.configId })
    }

    fun saveVersion(configId: String, version: Int) {
        prefs.putInt(configId, version)
    }

    fun getInt(key: String, default: Int = 0): Int {
        return prefs.getInt(key, default)
    }

    /**
     * Reads the version written by saveVersion, or 0 when none was saved.
     */
    fun configVersion(configId: String): Int {
        return prefs.getInt(configId, 0)
    }

    companion object {

        /**
         * Children are removed first because File.delete fails on a non-empty directory.
         */
        private fun deleteRecursively(file: File) {
            if (file.isDirectory) file.listFiles()?.forEach { deleteRecursively(it) }
            file.delete()
        }

        /**
         * Matches "Nearx_abc@3" but not a name with anything after the version digits, such as a
         * temp file name.
         */
        val CONFIG_NAME_PATTERN = "^Nearx_[A-Za-z0-9_-]+@\\d+$".toRegex()
    }
}
