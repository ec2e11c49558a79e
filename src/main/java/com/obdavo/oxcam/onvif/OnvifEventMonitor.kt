package com.obdavo.oxcam.onvif

import android.os.SystemClock
import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.coroutineContext
import kotlin.math.min
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Subscribes to ONVIF pull-point events on the camera's event service and
 * reports per-type event changes.
 *
 * Event types are told apart by classifying each ONVIF notification Topic.
 *
 * The transport is a minimal pull-point flow over SOAP 1.2/HTTP with
 * WS-UsernameToken. It tries a list of candidate event-service URLs (camera
 * HTTP port, then 80 / 8080 / 8000). A camera with no working URL stays
 * silent. Normalising namespace prefixes keeps the parse independent of each
 * vendor's prefix choices.
 */
class OnvifEventMonitor(
    private val ipAddress: String,
    private val port: Int,
    private val username: String?,
    private val password: String?,
) {
    var onEventChanged: ((OnvifEventType, Boolean) -> Unit)? = null

    private var job: Job? = null
    private var subscriptionAddress: String? = null
    // When the current subscription was made; it is made anew before its one-hour term ends.
    private var subscribedAt = 0L

    // Tracks which event types are currently asserted, so the caller gets
    // edge-triggered callbacks (false->true and true->false) per type.
    private val activeEvents = mutableSetOf<OnvifEventType>()

    // How many consecutive empty PullMessages in a row clear one event type.
    private val emptyThreshold = 3
    // Per-type consecutive empty-response counter, used by process().
    private val emptyStreak = mutableMapOf<OnvifEventType, Int>()

    // Matches a namespace prefix on an opening or closing tag.
    private val nsRegex = Regex("<(/?)[A-Za-z][A-Za-z0-9_.-]*:")

    fun start(scope: CoroutineScope) {
        job = scope.launch(Dispatchers.IO) { run() }
    }

    fun stop() {
        // Cancellation takes hold at the next delay or isActive check; a post already underway
        // runs until its own 8 s timeouts.
        job?.cancel()
        job = null
    }

    private suspend fun run() {
        // With no working candidate the coroutine ends and no callback ever fires.
        if (!subscribe()) return
        poll()
    }

    /** Candidate event-service base URLs, the camera's configured port first. */
    internal fun candidateBases(): List<String> {
        // The filter drops an out-of-range port and distinct drops a repeat, so port 80 gives 80,
        // 8080, 8000.
        return listOf(port, 80, 8080, 8000)
            .filter { it in 1..65535 }
            .distinct()
            .map { "http://$ipAddress:$it" }
    }

    private suspend fun subscribe(): Boolean {
        val body = """<tev:CreatePullPointSubscription xmlns:tev="http://www.onvif.org/ver10/events/wsdl">
  <tev:InitialTerminationTime>PT1H</tev:InitialTerminationTime>
</tev:CreatePullPointSubscription>"""
        val request = envelope(body)
        for (base in candidateBases()) {
            // An unreachable candidate, or a reply with no Address, moves on to the next base.
            val response = post("$base/onvif/events", request) ?: continue
            val address = tagValue("Address", response)
            if (address != null) {
                subscriptionAddress = address
                subscribedAt = SystemClock.elapsedRealtime()
                return true
            }
        }
        return false
    }

    private suspend fun poll() {
        while (coroutineContext.isActive) {
            if (SystemClock.elapsedRealtime() - subscribedAt > 50 * 60_000L) subscribe()
            val address = subscriptionAddress
            if (address != null) {
                val body = """<tev:PullMessages xmlns:tev="http://www.onvif.org/ver10/events/wsdl">
  <tev:Timeout>PT5S</tev:Timeout>
  <tev:MessageLimit>20</tev:MessageLimit>
</tev:PullMessages>"""
                val response = post(address, envelope(body))
                // A failed request never reaches process, so it neither clears events nor adds to
                // any empty streak.
                if (response != null) process(response)
            }
            // This pause comes on top of the up-to-5 s wait each PullMessages asks of the camera.
            delay(3_000)
        }
    }

    /**
     * Reads each notification, classifies it by topic, and reports per-type
     * activations. An event type is asserted from any notification of that
     * type with a true state, and cleared when its notifications are all
     * false. Without any notification of a type, it is only cleared after
     * [emptyThreshold] consecutive PullMessages responses that carry none.
     */
    private fun process(xml: String) {
        val s = stripNamespaces(xml)
        val asserted = mutableMapOf<OnvifEventType, Boolean>()
        for (block in allOccurrences("NotificationMessage", s)) {
            val topic = tagValue("Topic", block) ?: continue
            val type = OnvifEventType.classify(topic) ?: continue
            val active = blockIsActive(block)
            // A type counts as true once any of its notifications is true in this response; later
            // false ones for the same type cannot lower it back to false.
            if (asserted[type] != true) asserted[type] = active
        }

        for ((type, active) in asserted) {
            emptyStreak[type] = 0
            if (active) activate(type) else deactivate(type)
        }
        // Consecutive-empty count per type for this response; a type seen
        // above resets, one not seen increments toward the threshold.
        for (type in activeEvents.toList()) {
            // Only types absent from this response count toward the threshold. For example, an
            // active type missing from three responses in a row goes 1, 2, 3 and is cleared on the
            // third.
            if (asserted[type] == null) {
                val streak = (emptyStreak[type] ?: 0) + 1
                emptyStreak[type] = streak
                // deactivate removes the type from activeEvents; the loop walks a copy, so that
                // removal does not disturb the iteration.
                if (streak >= emptyThreshold) deactivate(type)
            }
        }
    }

    private fun activate(type: OnvifEventType) {
        if (activeEvents.add(type)) onEventChanged?.invoke(type, true)
    }

    private fun deactivate(type: OnvifEventType) {
        if (activeEvents.remove(type)) {
            emptyStreak[type] = 0
            onEventChanged?.invoke(type, false)
        }
    }

    private fun blockIsActive(block: String): Boolean {
        val b = block.lowercase()
        return b.contains("value=\"true\"") || b.contains(">true<")
            || b.contains("ismotion>true")
    }

    /** Drops namespace prefixes so element names compare plainly. */
    internal fun stripNamespaces(xml: String): String =
        nsRegex.replace(xml) { "<" + it.groupValues[1] }

    internal fun allOccurrences(tag: String, xml: String): List<String> {
        val out = mutableListOf<String>()
        var pos = 0
        val close = "</$tag>"
        while (pos < xml.length) {
            // Matching "<tag>" or "<tag " keeps a longer element name that starts with the same
            // text from being taken as this tag.
            val startBare = xml.indexOf("<$tag>", pos)
            val startAttr = xml.indexOf("<$tag ", pos)
            val start = when {
                startBare >= 0 && startAttr >= 0 -> min(startBare, startAttr)
                startBare >= 0 -> startBare
                startAttr >= 0 -> startAttr
                else -> break
            }
            val end = xml.indexOf(close, start)
            if (end < 0) break
            out.add(xml.substring(start, end + close.length))
            pos = end + close.length
        }
        return out
    }

    internal fun tagValue(tag: String, xml: String): String? {
        // The tag is matched as plain text anywhere, prefixed or inside a longer name. The value
        // is the trimmed text from the next '>' to the next "</", so "<wsa:Address> abc
        // </wsa:Address>" yields "abc".
        val start = xml.indexOf(tag)
        if (start < 0) return null
        val open = xml.indexOf(">", start + tag.length)
        if (open < 0) return null
        val end = xml.indexOf("</", open + 1)
        if (end < 0) return null
        return xml.substring(open + 1, end).trim()
    }

    internal fun envelope(body: String): String = """
        <?xml version="1.0" encoding="UTF-8"?>
        <s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope">
          <s:Header>${wsseHeader()}</s:Header>
          <s:Body>${body}</s:Body>
        </s:Envelope>
    """.trimIndent()

    private fun wsseHeader(): String {
        // A missing user name or password leaves the header empty, so the request goes out
        // unauthenticated.
        val user = username ?: return ""
        val pass = password ?: return ""
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        // The pattern ends in a literal 'Z', so the formatter has to be in UTC.
        format.timeZone = TimeZone.getTimeZone("UTC")
        val created = format.format(Date())
        val nonce = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val nonceB64 = Base64.encodeToString(nonce, Base64.NO_WRAP)
        val sha1 = MessageDigest.getInstance("SHA-1")
        // The digest is Base64(SHA-1(raw nonce bytes + created + password)), as the UsernameToken
        // PasswordDigest form requires.
        sha1.update(nonce)
        sha1.update(created.toByteArray(Charsets.UTF_8))
        sha1.update(pass.toByteArray(Charsets.UTF_8))
        val digest = Base64.encodeToString(sha1.digest(), Base64.NO_WRAP)
        // Escape the user name so it cannot break the SOAP markup.
        val safeUser = user.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

        return """
            <Security xmlns="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd">
              <UsernameToken>
                <Username>$safeUser</Username>
                <Password Type="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest">$digest</Password>
                <Nonce EncodingType="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary">$nonceB64</Nonce>
                <Created xmlns="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd">$created</Created>
              </UsernameToken>
            </Security>
        """.trimIndent()
    }

    internal fun post(url: String, body: String): String? {
        val connection = try {
            (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 8_000
                readTimeout = 8_000
                doOutput = true
                setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8")
            }
        } catch (e: Exception) {
            return null
        }
        return try {
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            // A non-2xx body is read from errorStream so fault text still comes back. A null
            // errorStream yields null.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            stream?.bufferedReader()?.use { it.readText() }
        } catch (e: Exception) {
            null
        } finally {
            // Runs on every path once a connection exists, including failures and non-2xx replies.
            connection.disconnect()
        }
    }
}
