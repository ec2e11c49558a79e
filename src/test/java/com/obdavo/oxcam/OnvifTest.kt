package com.obdavo.oxcam

import com.obdavo.oxcam.data.ProtocolType
import com.obdavo.oxcam.onvif.OnvifDiscovery
import com.obdavo.oxcam.onvif.OnvifEventMonitor
import com.obdavo.oxcam.onvif.OnvifMediaFetcher
import com.obdavo.oxcam.onvif.OnvifStreamInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.camera.CameraStandIn
import stubs.camera.DiscoveryStandIn

@RunWith(RobolectricTestRunner::class)
class OnvifTest {
    private fun standIn(host: String = "127.0.0.1", name: String = "Front Door", user: String? = "admin") = CameraStandIn(
        host, name, manufacturer = "Acme", model = "X1", firmware = "2.5",
        profiles = listOf(CameraStandIn.Profile("mainStream", "main", 1920, 1080, audio = true),
            CameraStandIn.Profile("subStream", "sub", 640, 360, "H265", 15, 512, ptz = true)),
        topics = listOf("tns1:VideoSource/MotionAlarm", "tns1:RuleEngine/LineDetector/Crossed"),
        username = user, password = user?.let { "secret" }).start()

    @Test
    fun editorFetchFillsDeviceStreamsServicesEventsAndSaveStoresThem() {
        val cam = standIn()
        try {
            Ui.start()
            Ui.click("Add camera")
            Ui.type("Name", "Front")
            Ui.type("Host or IP address", "127.0.0.1")
            Ui.type("Username", "admin")
            Ui.type("Password", "secret")
            Ui.click("Fetch from camera")
            Ui.waitUntil("the device") { Ui.has("Acme") }
            listOf("X1", "2.5", "mainStream · 1920×1080 · H264", "25 fps", "Audio", "Imaging", "PTZ", "Motion", "Line Crossing")
                .forEach { assertTrue(it, Ui.shows(it)) }
            Ui.click("Motion")
            Ui.click("subStream · 640×360 · H265")
            Ui.click("Save")
            Ui.waitUntil("the camera") { Ui.stored().size == 1 }
            val c = Ui.stored().single()
            assertEquals(listOf("Acme", "X1", "2.5"), listOf(c.manufacturer, c.model, c.firmware))
            assertEquals(cam.snapshotUrl("sub"), c.snapshotURL)
            assertEquals("MOTION,LINE_CROSSING", c.detectedEvents)
            assertEquals("MOTION", c.recordEvents)
            assertEquals(ProtocolType.PLAIN.raw, c.protocolType)
            assertEquals("http://admin:secret@127.0.0.1:8000/stream/sub", c.url)
        } finally { cam.stop() }
    }

    @Test
    fun fetchErrorsForSilentAndUnusableCameras() {
        val refusing = standIn()
        try {
            Ui.start()
            Ui.click("Add camera")
            Ui.type("Host or IP address", "127.0.0.1")
            Ui.type("Username", "admin")
            Ui.type("Password", "wrong")
            Ui.click("Fetch from camera")
            Ui.waitUntil("no data") { Ui.has("The camera answered, but reported no streams, details or events.") }
            Ui.type("Host or IP address", "127.0.0.3")
            Ui.click("Fetch from camera")
            Ui.waitUntil("the failure") { Ui.has("The camera did not answer.") }
        } finally { refusing.stop() }
    }

    @Test
    fun profilesAndDigestRules() {
        val cam = standIn(user = null)
        try {
            val soap = OnvifEventMonitor("127.0.0.1", 8000, null, null)
            val streams = OnvifMediaFetcher.streams(soap, "${cam.base}/onvif/media_service")
            assertEquals(listOf(
                OnvifStreamInfo("mainStream", "main", cam.streamUrl("main"), 1920, 1080, "H264", 25, 4096, true, false, cam.snapshotUrl("main")),
                OnvifStreamInfo("subStream", "sub", cam.streamUrl("sub"), 640, 360, "H265", 15, 512, false, true, cam.snapshotUrl("sub"))), streams)
            assertFalse("UsernameToken" in soap.envelope("<x/>"))
            assertFalse("UsernameToken" in OnvifEventMonitor("h", 80, "u", null).envelope("<x/>"))
            assertTrue("PasswordDigest" in OnvifEventMonitor("h", 80, "u", "p").envelope("<x/>"))
        } finally { cam.stop() }
    }

    @Test
    fun discoveryListsDevicesAndAddsOne() {
        val cams = listOf(standIn(), standIn("127.0.0.2", "Garage"))
        val discovery = DiscoveryStandIn(cams).start()
        try {
            OnvifDiscovery.probeHost = "127.0.0.1"
            OnvifDiscovery.probePort = discovery.port
            Ui.start()
            Ui.click("Discover cameras")
            Ui.waitUntil("two devices", 15_000) { Ui.has("Front Door") && Ui.has("Garage") }
            assertTrue(Ui.has("127.0.0.2") && Ui.has("http://127.0.0.1:8000/onvif/device_service"))
            Ui.click("Add")
            Ui.waitUntil("one added") { Ui.has("Added") && Ui.has("Add") && Ui.stored().isNotEmpty() }
            val c = Ui.stored().single()
            assertEquals(listOf("Garage", "127.0.0.2", 554, ProtocolType.RTSP.raw, true), listOf(c.name, c.ipAddress, c.port, c.protocolType, c.enabled))
            Ui.click("Close")
            Ui.waitUntil("the list") { Ui.has("rtsp://127.0.0.2:554") }

            discovery.stop()
            Ui.click("Discover cameras")
            Ui.waitUntil("nothing found", 15_000) { Ui.has("No cameras found on your network") }
            assertTrue(Ui.has("Scan again"))
        } finally { discovery.stop(); cams.forEach { it.stop() } }
    }

    @Test
    fun probeMatchRules() {
        assertNull(OnvifDiscovery.parseProbeMatch("<Probe/>"))
        assertNull(OnvifDiscovery.parseProbeMatch("<d:ProbeMatch><d:XAddrs>  </d:XAddrs></d:ProbeMatch>"))
        val named = OnvifDiscovery.parseProbeMatch(CameraStandIn("127.0.0.9", "Back Yard").probeMatch("x"))!!
        assertEquals("Back Yard", named.name)
        assertEquals("127.0.0.9", named.ipAddress)
        val bare = OnvifDiscovery.parseProbeMatch("<ProbeMatch><XAddrs>http://cam.local/onvif</XAddrs><Scopes>onvif://x/type/video</Scopes></ProbeMatch>")!!
        assertEquals("cam.local", bare.name)
    }
}
