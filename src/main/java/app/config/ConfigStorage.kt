/*
 * One resolver gives the path for every storage kind.
 */
package app.config

/**
 * Where a config's data lives: type 1 a database, 2 a file, 3 a directory, any other a temp file.
 */
interface ConfigStorage {

    fun getFilePath(version: Int, dataSource: Int, configId: String, endfix: String = ""): String

    companion object {
        /**
         * The default type is none of 1, 2 or 3, so without a type the staging temp path is given.
         */
        @JvmStatic
        fun configFilePath(storage: ConfigStorage, configId: String, version: Int, type: Int = -1, fileName: String = ""): String {
            // Arguments are reordered into getFilePath's order (version, dataSource, configId,
            // endfix), with type passed as dataSource and fileName as endfix.
            return storage.getFilePath(version, type, configId, fileName)
        }
    }
}
