/*
 * Runs a ConfigFileLoader as a task whose String result matches execute's return type.
 */
package app.cache

class ConfigFilePathTask(loader: ConfigFileLoader)
    : ExecutableTask<SourceDownRet, String>(loader)
