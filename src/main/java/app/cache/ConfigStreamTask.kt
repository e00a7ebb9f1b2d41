/*
 * Runs a SignedConfigLoader as a task that turns an input stream into a SourceDownRet.
 */
package app.cache

import java.io.InputStream

class ConfigStreamTask(loader: SignedConfigLoader)
    : ExecutableTask<InputStream, SourceDownRet>(loader)
