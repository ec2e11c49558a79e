/*
 * Camera stand-in: an IP camera cannot be had here, so this small server on this machine plays one.
 * From the data it is given it answers the ONVIF SOAP requests the app makes (device information,
 * services, media profiles with stream and snapshot URIs, event properties, a pull-point
 * subscription), checks the WS-UsernameToken digest when it has credentials, serves a JPEG at its
 * snapshot URI and an endless byte stream at its stream URI, and reports the events that a run or a
 * test raises and clears. [DiscoveryStandIn] answers WS-Discovery Probes for a set of them.
 * Start it from a test or the start launcher (see README).
 */
package stubs.camera

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO

class CameraStandIn(
    val host: String,
    val name: String,
    val manufacturer: String = "Stand-in",
    val model: String = "SI-1",
    val firmware: String = "1.0",
    val profiles: List<Profile> = listOf(Profile("mainStream", "main", 1920, 1080)),
    /** Event topics it supports, e.g. "tns1:VideoSource/MotionAlarm". */
    val topics: List<String> = listOf("tns1:VideoSource/MotionAlarm"),
    val username: String? = null,
    val password: String? = null,
    val port: Int = 8000,
) {
    data class Profile(val name: String, val token: String, val width: Int, val height: Int,
                       val encoding: String = "H264", val fps: Int = 25, val bitrate: Int = 4096,
                       val audio: Boolean = false, val ptz: Boolean = false)

    private var server: HttpServer? = null
    private val raised = linkedSetOf<String>()
    private val cleared = linkedSetOf<String>()
    /** How many pull-point subscriptions have been created. */
    @Volatile var subscriptions = 0
    val base get() = "http://$host:$port"
    val deviceServiceUrl get() = "$base/onvif/device_service"
    fun streamUrl(token: String = profiles.first().token) = "$base/stream/$token"
    fun snapshotUrl(token: String = profiles.first().token) = "$base/snapshot/$token"

    /** A solid blue 64 x 48 JPEG. */
    val jpeg: ByteArray by lazy {
        val img = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color(0x1E, 0x88, 0xE5); fillRect(0, 0, 64, 48); dispose() }
        ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
    }

    fun start(): CameraStandIn {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName(host), port), 16)
        s.createContext("/onvif/") { ex -> soap(ex) }
        // Every snapshot URI returns the same 64 x 48 JPEG, whatever the profile token or its
        // width and height, and with no authentication, whereas a camera returns an image from the
        // requested profile.
        s.createContext("/snapshot/") { ex -> ex.sendResponseHeaders(200, jpeg.size.toLong()); ex.responseBody.use { it.write(jpeg) } }
        s.createContext("/stream/") { ex -> stream(ex) }
        s.executor = java.util.concurrent.Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        s.start()
        server = s
        return this
    }

    fun stop() { server?.stop(0); server = null }

    /** The topic is reported active from the next PullMessages on. */
    fun raise(topic: String = topics.first()) = synchronized(raised) { raised += topic; cleared -= topic }

    /** The topic is reported inactive once, then no longer reported. */
    fun clear(topic: String = topics.first()) = synchronized(raised) { if (raised.remove(topic)) cleared += topic }

    private fun stream(ex: HttpExchange) {
        ex.responseHeaders.add("Content-Type", "video/x-motion-jpeg")
        ex.sendResponseHeaders(200, 0)
        // The JPEG is written back to back every 100 ms with no multipart boundaries, whatever the
        // token or the profile's encoding (H264 by default), whereas a camera serves its stream
        // URI with the advertised codec. The loop ends only when the client disconnects.
        runCatching { ex.responseBody.use { out -> while (true) { out.write(jpeg); out.flush(); Thread.sleep(100) } } }
    }

    private fun soap(ex: HttpExchange) {
        val request = ex.requestBody.use { String(it.readBytes(), Charsets.UTF_8) }
        // Only SOAP requests are checked. A failed check gets HTTP 400 and a Fault with only a
        // Reason, without the Code element that SOAP 1.2 requires.
        val body = if (username != null && !authorised(request)) {
            ex.sendResponseHeaders(400, 0)
            ex.responseBody.use { it.write(envelope("<s:Fault><s:Reason><s:Text>Not authorised</s:Text></s:Reason></s:Fault>").toByteArray()) }
            return
        } else answer(request) ?: run { ex.sendResponseHeaders(404, -1); ex.close(); return }
        val bytes = envelope(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/soap+xml; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** Checks the UsernameToken: Base64(SHA-1(nonce + created + password)). */
    private fun authorised(request: String): Boolean {
        fun value(tag: String) = Regex("<(?:\\w+:)?$tag[^>]*>([^<]*)</").find(request)?.groupValues?.get(1)?.trim()
        val nonce = value("Nonce")?.let { Base64.getDecoder().decode(it) } ?: return false
        val created = value("Created") ?: return false
        val sha1 = MessageDigest.getInstance("SHA-1")
        sha1.update(nonce); sha1.update(created.toByteArray()); sha1.update(password.orEmpty().toByteArray())
        return value("Username") == username && value("Password") == Base64.getEncoder().encodeToString(sha1.digest())
    }

    private fun answer(r: String): String? = when {
        "GetDeviceInformation" in r -> "<tds:GetDeviceInformationResponse xmlns:tds=\"$TDS\"><tds:Manufacturer>$manufacturer</tds:Manufacturer>" +
            "<tds:Model>$model</tds:Model><tds:FirmwareVersion>$firmware</tds:FirmwareVersion>" +
            "<tds:SerialNumber>${host.replace('.', '-')}</tds:SerialNumber></tds:GetDeviceInformationResponse>"
        "GetServices" in r -> "<tds:GetServicesResponse xmlns:tds=\"$TDS\">" +
            listOf("ver10/device/wsdl" to "device_service", "ver10/media/wsdl" to "media_service",
                "ver10/events/wsdl" to "events", "ver20/imaging/wsdl" to "imaging").plus(
                if (profiles.any { it.ptz }) listOf("ver20/ptz/wsdl" to "ptz") else emptyList())
                .joinToString("") { (ns, path) -> "<tds:Service><tds:Namespace>http://www.onvif.org/$ns</tds:Namespace>" +
                    "<tds:XAddr>$base/onvif/$path</tds:XAddr></tds:Service>" } + "</tds:GetServicesResponse>"
        "GetProfiles" in r -> "<trt:GetProfilesResponse xmlns:trt=\"$TRT\" xmlns:tt=\"$TT\">" + profiles.joinToString("") { p ->
            "<trt:Profiles token=\"${p.token}\" fixed=\"true\"><tt:Name>${p.name}</tt:Name>" +
                "<tt:VideoEncoderConfiguration token=\"v_${p.token}\"><tt:Name>v_${p.token}</tt:Name><tt:Encoding>${p.encoding}</tt:Encoding>" +
                "<tt:Resolution><tt:Width>${p.width}</tt:Width><tt:Height>${p.height}</tt:Height></tt:Resolution>" +
                "<tt:RateControl><tt:FrameRateLimit>${p.fps}</tt:FrameRateLimit><tt:BitrateLimit>${p.bitrate}</tt:BitrateLimit></tt:RateControl>" +
                "</tt:VideoEncoderConfiguration>" +
                (if (p.audio) "<tt:AudioEncoderConfiguration token=\"a\"><tt:Encoding>AAC</tt:Encoding></tt:AudioEncoderConfiguration>" else "") +
                (if (p.ptz) "<tt:PTZConfiguration token=\"ptz\"><tt:Name>ptz</tt:Name></tt:PTZConfiguration>" else "") +
                "</trt:Profiles>" } + "</trt:GetProfilesResponse>"
        "GetStreamUri" in r -> "<trt:GetStreamUriResponse xmlns:trt=\"$TRT\" xmlns:tt=\"$TT\"><trt:MediaUri><tt:Uri>${streamUrl(token(r))}</tt:Uri>" +
            "</trt:MediaUri></trt:GetStreamUriResponse>"
        "GetSnapshotUri" in r -> "<trt:GetSnapshotUriResponse xmlns:trt=\"$TRT\" xmlns:tt=\"$TT\"><trt:MediaUri><tt:Uri>${snapshotUrl(token(r))}</tt:Uri>" +
            "</trt:MediaUri></trt:GetSnapshotUriResponse>"
        "GetEventProperties" in r -> "<tev:GetEventPropertiesResponse xmlns:tev=\"$TEV\" xmlns:wstop=\"http://docs.oasis-open.org/wsn/t-1\">" +
            "<wstop:TopicSet>" + topics.joinToString("") { t -> t.split('/').let { parts ->
                parts.joinToString("") { "<$it>" } + parts.reversed().joinToString("") { "</$it>" } } } +
            "</wstop:TopicSet></tev:GetEventPropertiesResponse>"
        "CreatePullPointSubscription" in r -> { subscriptions++
            "<tev:CreatePullPointSubscriptionResponse xmlns:tev=\"$TEV\" xmlns:wsa5=\"http://www.w3.org/2005/08/addressing\">" +
            "<tev:SubscriptionReference><wsa5:Address>$base/onvif/subscription</wsa5:Address></tev:SubscriptionReference>" +
            "</tev:CreatePullPointSubscriptionResponse>" }
        "PullMessages" in r -> {
            // Answers at once with everything raised and everything cleared since the last pull.
            // It ignores the subscription address, Timeout and MessageLimit, whereas an ONVIF pull
            // point waits up to the Timeout for events.
            val states = synchronized(raised) { raised.map { it to true } + cleared.map { it to false }.also { cleared.clear() } }
            "<tev:PullMessagesResponse xmlns:tev=\"$TEV\" xmlns:wsnt=\"http://docs.oasis-open.org/wsn/b-2\" xmlns:tt=\"$TT\">" +
                states.joinToString("") { (topic, on) -> "<wsnt:NotificationMessage><wsnt:Topic>$topic</wsnt:Topic><wsnt:Message>" +
                    "<tt:Message><tt:Data><tt:SimpleItem Name=\"State\" Value=\"$on\"/></tt:Data></tt:Message>" +
                    "</wsnt:Message></wsnt:NotificationMessage>" } + "</tev:PullMessagesResponse>"
        }
        else -> null
    }

    private fun token(r: String) = Regex("ProfileToken>([^<]*)<").find(r)?.groupValues?.get(1) ?: profiles.first().token

    /** The ProbeMatch this device sends back for a WS-Discovery Probe. */
    fun probeMatch(relatesTo: String): String = """<?xml version="1.0" encoding="UTF-8"?>
<s:Envelope xmlns:s="http://www.w3.org/2003/05/soap-envelope" xmlns:a="http://schemas.xmlsoap.org/ws/2004/08/addressing" xmlns:d="http://schemas.xmlsoap.org/ws/2005/04/discovery" xmlns:dn="http://www.onvif.org/ver10/network/wsdl">
<s:Header><a:MessageID>uuid:${UUID.randomUUID()}</a:MessageID><a:RelatesTo>$relatesTo</a:RelatesTo><a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</a:Action></s:Header>
<s:Body><d:ProbeMatches><d:ProbeMatch><a:EndpointReference><a:Address>urn:uuid:${UUID.nameUUIDFromBytes(base.toByteArray())}</a:Address></a:EndpointReference>
<d:Types>dn:NetworkVideoTransmitter</d:Types><d:Scopes>onvif://www.onvif.org/name/${URLEncoder.encode(name, "UTF-8").replace("+", "%20")} onvif://www.onvif.org/hardware/$model</d:Scopes>
<d:XAddrs>$deviceServiceUrl</d:XAddrs><d:MetadataVersion>1</d:MetadataVersion></d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>"""

    companion object {
        private const val TDS = "http://www.onvif.org/ver10/device/wsdl"
        private const val TRT = "http://www.onvif.org/ver10/media/wsdl"
        private const val TEV = "http://www.onvif.org/ver10/events/wsdl"
        private const val TT = "http://www.onvif.org/ver10/schema"

        private fun envelope(body: String) = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tns1=\"http://www.onvif.org/ver10/topics\">" +
            "<s:Body>$body</s:Body></s:Envelope>"
    }
}

/** Answers WS-Discovery Probes on this machine (UDP on [host]) with one ProbeMatch per camera. */
class DiscoveryStandIn(private val cameras: List<CameraStandIn>, host: String = "127.0.0.1") {
    private val socket = DatagramSocket(InetSocketAddress(InetAddress.getByName(host), 0))
    val port: Int get() = socket.localPort

    fun start(): DiscoveryStandIn {
        Thread {
            val buf = ByteArray(65_536)
            while (!socket.isClosed) {
                val pkt = DatagramPacket(buf, buf.size)
                runCatching { socket.receive(pkt) }.onFailure { return@Thread }
                val probe = String(buf, 0, pkt.length, Charsets.UTF_8)
                // Any datagram containing "Probe" is answered by every camera, from this one
                // socket. The Probe's Types and Scopes are not matched, as WS-Discovery devices
                // do.
                if ("Probe" !in probe) continue
                val id = Regex("MessageID>([^<]*)<").find(probe)?.groupValues?.get(1).orEmpty()
                for (c in cameras) {
                    val bytes = c.probeMatch(id).toByteArray(Charsets.UTF_8)
                    runCatching { socket.send(DatagramPacket(bytes, bytes.size, pkt.socketAddress)) }
                }
            }
        }.apply { isDaemon = true; start() }
        return this
    }

    fun stop() = socket.close()
}
