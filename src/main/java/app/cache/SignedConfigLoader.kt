/*
 * Reads a signed config package from an in-memory stream, checks its name, version and ECDSA
 * signature, and stores the signed payload in a temp file. execute() wraps readEntry. A missing
 * stream, any exception or a rejected package gives a failed SourceDownRet. An accepted entry
 * gives one with the temp path and a ConfigData of type, version and id. readEntry also sets
 * configName and saves the new version through the entry's version store.
 */
package app.cache

import app.checkupdate.ConfigCacheEntry
import app.checkupdate.ConfigData
import app.cloudconfig.DirConfig
import app.config.ConfigStorage
import app.core.Loadable
import app.util.KeyUtils
import okio.buffer
import okio.sink
import okio.source
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

class SignedConfigLoader(val dirConfig: DirConfig,
                         val inputStream: ByteArrayInputStream?,
                         val publicKey: String,
                         val entryFactory: (String) -> ConfigCacheEntry) : Loadable {

    /**
     * Created on first access by the factory, which hands this loader to a new ConfigStreamTask.
     */
    val task by lazy(ConfigStreamTaskFactory(this))

    var configName = ""
    override fun execute(): SourceDownRet {
        val configEntry = try {
            if (inputStream != null) {
                readEntry(dirConfig, inputStream)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        } finally {
            // The stream is closed on every path, including when readEntry throws.
            inputStream?.close()
        }
        return if (configEntry == null) {
            SourceDownRet(false, "", null)
        } else {
            SourceDownRet(
                true,
                configEntry.configPath,
                ConfigData(configEntry.configType, configEntry.configVersion, configEntry.configId)
            )
        }
    }

    // Header: two shorts, total length, name length and name, version, type, signature; the rest is the signed payload.
    private fun readEntry(dirConfig: DirConfig, inputStream: InputStream): ConfigCacheEntry? {
        val source = inputStream.source().buffer()
        source.readShort()
        val buffer = source.buffer
        source.readShort()
        // require loads at least this many bytes into the buffer, so the reads from buffer below
        // find them, and throws EOFException if the stream ends first.
        source.require(4)
        val headerLen = buffer.readInt()
        val nameLen = source.readShort()
        source.require(nameLen.toLong())
        val name = buffer.readByteArray(nameLen.toLong())

        source.require(4)
        val version = buffer.readInt()
        val configType = source.readByte()
        // The signature length is whatever remains of headerLen after the 2-byte name length, the
        // name, the 4-byte version and the type byte. For headerLen 80 and nameLen 6, that is 80 -
        // 2 - 6 - 4 - 1 = 67 bytes.
        source.require((headerLen - 2 - nameLen - 4 - 1).toLong())
        val signature = buffer.readByteArray((headerLen - 2 - nameLen - 4 - 1).toLong())
        val msg = source.readByteArray()
        source.close()
        configName = String(name, Charsets.UTF_8)
        // Accepts only a single path segment: not empty, not . or .., and with no slash, backslash
        // or NUL, since the name goes into ConfigStorage.configFilePath below.
        if (!isPlainFileName(configName)) {
            return null
        }
        if (dirConfig.hasConfig(configName, version)) {
            return null
        }
        val currentVersion = dirConfig.configVersion(configName)
        val path = ConfigStorage.configFilePath(dirConfig, configName, currentVersion, configType.toInt())
        // An incoming version no newer than the stored one, whose file is present, is rejected
        // after the factory's entry is pointed at the existing file.
        if (currentVersion >= version) {
            if (File(path).exists()) {
                val entry = entryFactory(configName)
                entry.configType = configType.toInt()
                entry.configVersion = currentVersion
                entry.configPath = path
                return null
            }
        }

        // Key setup and verification errors are rethrown, and execute turns them into a failed
        // result like any other exception.
        val verify = try {
            val spec = X509EncodedKeySpec(KeyUtils.decodeKey(publicKey))
            val key: PublicKey = KeyFactory.getInstance("EC").generatePublic(spec)
            val instance = Signature.getInstance("SHA1withECDSA")
            instance.initVerify(key)
            instance.update(msg)
            instance.verify(signature)
        } catch (e: Exception) {
            throw RuntimeException("verify sign with ecdsa error", e)
        }
        if (!verify) {
            return null
        }

        val tempConfigPath = ConfigStorage.configFilePath(dirConfig, configName, version, fileName = "temp_config")

        val sink = File(tempConfigPath).sink().buffer()
        // The payload is written exactly as received; nothing here decompresses it.
        sink.write(msg)
        sink.flush()
        sink.close()
        val entry = entryFactory(configName)
        entry.configType = configType.toInt()
        entry.configVersion = version
        entry.configPath = tempConfigPath
        entry.versionStore.saveVersion(entry.configId, version)
        return entry
    }

    private fun isPlainFileName(name: String): Boolean {
        return name.isNotEmpty() && name != "." && name != ".." &&
                !name.contains('/') && !name.contains('\\') && !name.contains('\u0000')
    }
}
