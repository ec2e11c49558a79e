/*
 * Sends one WS-Discovery Probe datagram and turns the replies it collects before a deadline into
 * DiscoveredDevice values. discover moves the blocking work onto the IO dispatcher.
 * performDiscovery owns the socket from opening to closing, sends the Probe and then receives in
 * short timed slices, so the overall deadline is checked often. Replies are read by plain string
 * search rather than an XML parser, and they are deduplicated by their first address. probeHost
 * and probePort are read once when each discovery sends its Probe.
 */
package com.obdavo.oxcam.onvif

import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.SocketTimeoutException
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * WS-Discovery (UDP multicast) for ONVIF cameras on the LAN.
 *
 * Sends a Probe to 239.255.255.250:3702 and collects ProbeMatch responses.
 * Returns DiscoveredDevice list with service URLs from XAddrs.
 */
object OnvifDiscovery {

    private const val MULTICAST_ADDR = "239.255.255.250"
    private const val MULTICAST_PORT = 3702

    /** Where the Probe goes: the multicast group, unless a setting points it at another host. */
    @Volatile var probeHost: String = MULTICAST_ADDR
    @Volatile var probePort: Int = MULTICAST_PORT

    /**
     * Discover ONVIF devices by sending WS-Discovery Probe.
     * Blocks until [timeoutMs] elapses. Runs on IO dispatcher.
     */
    suspend fun discover(timeoutMs: Long = 4_000L): List<DiscoveredDevice> =
        withContext(Dispatchers.IO) { performDiscovery(timeoutMs) }

    private fun performDiscovery(timeoutMs: Long): List<DiscoveredDevice> {
        // Each receive blocks for at most 500 ms, so a wait that starts just before the deadline
        // can stretch a run by up to that much past timeoutMs.
        val socket = MulticastSocket().apply {
            reuseAddress = true
            // A TTL of 4 lets the multicast Probe travel beyond the local subnet through up to
            // four router hops.
            timeToLive = 4
            soTimeout = 500
        }

        return try {
            val probe = wsDiscoveryProbe()
            val probeBytes = probe.toByteArray(Charsets.UTF_8)
            val addr = InetAddress.getByName(probeHost)
            socket.send(DatagramPacket(probeBytes, probeBytes.size, addr, probePort))

            val results = mutableListOf<DiscoveredDevice>()
            val seen = mutableSetOf<String>()
            // One 64 KiB buffer is reused for every reply, so each reply is decoded from its first
            // pkt.length bytes before the next receive overwrites it.
            val buf = ByteArray(65_536)
            // Uses the monotonic nanosecond clock, so the default 4000 ms becomes 4,000,000,000
            // ns.
            val deadline = System.nanoTime() + timeoutMs * 1_000_000

            while (System.nanoTime() < deadline) {
                val pkt = DatagramPacket(buf, buf.size)
                try {
                    socket.receive(pkt)
                } catch (_: SocketTimeoutException) {
                    // A timeout only means no datagram arrived in this slice, so the loop keeps
                    // waiting until the deadline.
                    continue
                }
                val xml = String(buf, 0, pkt.length, Charsets.UTF_8)
                // A match whose first address was already seen, such as a camera answering twice,
                // is dropped, and the earlier match is kept.
                parseProbeMatch(xml)?.let { d ->
                    if (d.key.isNotEmpty() && seen.add(d.key)) {
                        results += d
                    }
                }
            }
            results
        } finally {
            // Closing the socket in finally releases it even when the send, the lookup or the
            // parsing throws.
            socket.close()
        }
    }

    /**
     * Each call gets a fresh random MessageID, and the Probe asks only for devices of type
     * NetworkVideoTransmitter.
     */
    private fun wsDiscoveryProbe(): String = """
        <?xml version="1.0" encoding="UTF-8"?>
        <s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope"
                    xmlns:a="http://schemas.xmlsoap.org/ws/2004/08/addressing"
                    xmlns:d="http://schemas.xmlsoap.org/ws/2005/04/discovery"
                    xmlns:dn="http://www.onvif.org/ver10/network/wsdl">
          <s:Header>
            <a:MessageID>uuid:${UUID.randomUUID()}</a:MessageID>
            <a:To>urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To>
            <a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action>
          </s:Header>
          <s:Body>
            <d:Probe>
              <d:Types>dn:NetworkVideoTransmitter</d:Types>
            </d:Probe>
          </s:Body>
        </s:Envelope>
    """.trimIndent()

    fun parseProbeMatch(xml: String): DiscoveredDevice? {
        // Replies without the text ProbeMatch are rejected early.
        if (!xml.contains("ProbeMatch")) return null

        val xAddrs = extractElement("XAddrs", xml)
            ?.split(Regex("\\s+"))
            ?.filter { it.isNotEmpty() }
            ?: return null
        if (xAddrs.isEmpty()) return null

        val types = extractElement("Types", xml) ?: ""
        val scopes = (extractElement("Scopes", xml) ?: "")
            .split(Regex("\\s+"))
            .filter { it.isNotEmpty() }

        return DiscoveredDevice(xaddrs = xAddrs, types = types, scopes = scopes)
    }

    private fun extractElement(localName: String, xml: String): String? {
        val open = xml.indexOf("$localName>")
        if (open < 0) return null
        val start = open + localName.length + 1
        val close = xml.indexOf("</", start)
        return if (close >= 0) xml.substring(start, close).trim() else null
    }
}
