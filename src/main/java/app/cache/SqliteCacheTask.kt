/*
 * Runs a SqliteCacheLoader as a task that yields its flag-and-path Pair.
 */
package app.cache

class SqliteCacheTask(loader: SqliteCacheLoader)
    : ExecutableTask<SourceDownRet, Pair<Boolean, String>>(loader)
