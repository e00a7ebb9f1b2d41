package standin

/**
 * The database of config third_recorder_entrance_config: one table, named after the config, whose
 * columns fill SummaryConfig's fields in OrderIndex order (1 third-party, 2 QQ, 3 WeChat), each
 * "true" or "false".
 */
object SummaryConfigSchema {
    const val TABLE = "third_recorder_entrance_config"

    const val CREATE_TABLE = "CREATE TABLE third_recorder_entrance_config (" +
            "is_open_third_summary TEXT, is_open_qq_summary TEXT, is_open_wechat_summary TEXT)"

    const val INSERT_ROW = "INSERT INTO third_recorder_entrance_config VALUES (?, ?, ?)"
}
