/*
 * Answers java.net authentication challenges with a username and password looked up by the
 * requesting host. install() makes this object the process-wide default Authenticator once, and
 * setCredential fills a concurrent map keyed by host.
 */
package com.obdavo.oxcam.record

import java.net.Authenticator
import java.net.PasswordAuthentication
import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide Authenticator that answers with credentials registered per host.
 */
internal object SnapshotAuth : Authenticator() {

    @Volatile private var installed = false
    private val credentials = ConcurrentHashMap<String, PasswordAuthentication>()

    /** Idempotently make this the process-wide Authenticator. */
    fun install() {
        if (!installed) {
            synchronized(this) {
                // The second check inside the lock stops two racing threads from both calling
                // setDefault.
                if (!installed) {
                    Authenticator.setDefault(this)
                    installed = true
                }
            }
        }
    }

    fun setCredential(host: String, user: String, pass: String) {
        credentials[host] = PasswordAuthentication(user, pass.toCharArray())
    }

    /**
     * Returns null for any host without a stored credential, which declines the challenge.
     */
    override fun getPasswordAuthentication(): PasswordAuthentication? =
        credentials[requestingHost]
}
