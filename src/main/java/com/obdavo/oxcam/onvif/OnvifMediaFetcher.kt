package com.obdavo.oxcam.onvif

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads what a camera offers over ONVIF (SOAP 1.2/HTTP with the WS-UsernameToken digest): its
 * device information, services, media profiles with their stream and snapshot URIs, and the event
 * families of its topic set. The SOAP plumbing is [OnvifEventMonitor]'s, and so are the candidate
 * ports (80, 8080, 8000).
 */
object OnvifMediaFetcher {

    private const val TDS = "http://www.onvif.org/ver10/device/wsdl"
    private const val TRT = "http://www.onvif.org/ver10/media/wsdl"
    private const val TEV = "http://www.onvif.org/ver10/events/wsdl"

    /** Throws when no candidate answers; a camera that answers with nothing gives empty lists. */
    suspend fun discover(host: String, username: String?, password: String?): OnvifCapabilities =
        withContext(Dispatchers.IO) {
            val soap = OnvifEventMonitor(host, 80, username, password)
            for (base in soap.candidateBases()) {
                val info = call(soap, "$base/onvif/device_service", "<tds:GetDeviceInformation xmlns:tds=\"$TDS\"/>")
                    ?: continue
                val device = DeviceInfo(
                    manufacturer = soap.tagValue("<Manufacturer", info),
                    model = soap.tagValue("<Model", info),
                    firmware = soap.tagValue("<FirmwareVersion", info),
                    serial = soap.tagValue("<SerialNumber", info),
                )
                // Service addresses, by namespace; a camera without GetServices gets the usual paths.
                val addresses = call(soap, "$base/onvif/device_service",
                    "<tds:GetServices xmlns:tds=\"$TDS\"><tds:IncludeCapability>false</tds:IncludeCapability></tds:GetServices>")
                    ?.let { r -> soap.allOccurrences("Service", r).mapNotNull { block ->
                        val xaddr = soap.tagValue("<XAddr", block) ?: return@mapNotNull null
                        (soap.tagValue("<Namespace", block) ?: "") to xaddr
                    } }.orEmpty()
                val mediaAddress = addresses.firstOrNull { "/media" in it.first }?.second ?: "$base/onvif/media_service"
                val eventsAddress = addresses.firstOrNull { "/events" in it.first }?.second ?: "$base/onvif/events"
                return@withContext OnvifCapabilities(
                    device = device.takeIf { !it.isEmpty },
                    streams = streams(soap, mediaAddress),
                    services = addresses.mapNotNull { OnvifService.from(it.second) }.distinct(),
                    events = call(soap, eventsAddress, "<tev:GetEventProperties xmlns:tev=\"$TEV\"/>")
                        ?.let { r -> soap.allOccurrences("TopicSet", r).firstOrNull() }
                        ?.let { OnvifEventType.present(it) }.orEmpty(),
                )
            }
            throw IOException()
        }

    /** Each media profile with a stream URI; the rest of its details are optional. */
    internal fun streams(soap: OnvifEventMonitor, mediaAddress: String): List<OnvifStreamInfo> {
        val profiles = call(soap, mediaAddress, "<trt:GetProfiles xmlns:trt=\"$TRT\"/>") ?: return emptyList()
        return soap.allOccurrences("Profiles", profiles).mapNotNull { block ->
            val token = Regex("token=\"([^\"]*)\"").find(block)?.groupValues?.get(1) ?: return@mapNotNull null
            val uri = call(soap, mediaAddress, "<trt:GetStreamUri xmlns:trt=\"$TRT\"><trt:StreamSetup>" +
                "<Stream xmlns=\"http://www.onvif.org/ver10/schema\">RTP-Unicast</Stream>" +
                "<Transport xmlns=\"http://www.onvif.org/ver10/schema\"><Protocol>RTSP</Protocol></Transport>" +
                "</trt:StreamSetup><trt:ProfileToken>$token</trt:ProfileToken></trt:GetStreamUri>")
                ?.let { soap.tagValue("<Uri", it) } ?: return@mapNotNull null
            val snapshot = call(soap, mediaAddress,
                "<trt:GetSnapshotUri xmlns:trt=\"$TRT\"><trt:ProfileToken>$token</trt:ProfileToken></trt:GetSnapshotUri>")
                ?.let { soap.tagValue("<Uri", it) }
            val video = soap.allOccurrences("VideoEncoderConfiguration", block).firstOrNull().orEmpty()
            OnvifStreamInfo(
                profileName = soap.tagValue("<Name", block) ?: token,
                profileToken = token,
                rtspURL = uri,
                width = soap.tagValue("<Width", video)?.toIntOrNull(),
                height = soap.tagValue("<Height", video)?.toIntOrNull(),
                encoding = soap.tagValue("<Encoding", video),
                fps = soap.tagValue("<FrameRateLimit", video)?.toIntOrNull(),
                bitrate = soap.tagValue("<BitrateLimit", video)?.toIntOrNull(),
                hasAudio = "<AudioEncoderConfiguration" in block,
                hasPTZ = "<PTZConfiguration" in block,
                snapshotURL = snapshot,
            )
        }
    }

    /** One SOAP call; the answer with its namespace prefixes dropped, or null. */
    private fun call(soap: OnvifEventMonitor, url: String, body: String): String? =
        soap.post(url, soap.envelope(body))?.takeIf { "Envelope" in it }?.let { soap.stripNamespaces(it) }
}
