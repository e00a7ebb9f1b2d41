/*
 * Answers one yes/no question; DEFAULT always says true, so a client using it treats a network as
 * always present.
 */
package net

/**
 * Tells the cloud config client whether a network is there. While one is registered the client
 * sends update checks.
 */
interface NetworkCallback {
    fun checkNetwork(): Boolean

    companion object {
        @JvmField
        val DEFAULT: NetworkCallback = object : NetworkCallback {
            override fun checkNetwork(): Boolean = true
        }
    }
}
