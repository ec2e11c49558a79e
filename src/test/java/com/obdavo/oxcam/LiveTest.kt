package com.obdavo.oxcam

import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.data.ProtocolType
import com.obdavo.oxcam.data.Settings
import com.obdavo.oxcam.onvif.OnvifEventMonitor
import com.obdavo.oxcam.onvif.OnvifEventType
import com.obdavo.oxcam.record.RecordingStore
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.camera.CameraStandIn

@RunWith(RobolectricTestRunner::class)
class LiveTest {
    private val standIn = CameraStandIn("127.0.0.1", "Front Door").start()

    @After fun stop() = standIn.stop()

    private fun cam(name: String, index: Int, enabled: Boolean = true) = CameraEntity(
        name = name, index = index, enabled = enabled, protocolType = ProtocolType.PLAIN.raw,
        url = standIn.streamUrl(), ipAddress = "127.0.0.1", port = 8000)

    private fun recordings() = RecordingStore.listRecordings(RuntimeEnvironment.getApplication()).map { it.name }

    @Test
    fun gridFollowsSettingsAndTapOpensFullScreen() {
        Ui.start()
        Ui.click("Live")
        Ui.waitUntil("the empty grid") { Ui.has("No enabled cameras") }

        Ui.start(seed = listOf(cam("A", 0), cam("B", 1), cam("Off", 2, enabled = false), cam("C", 3)))
        Ui.click("Live")
        Ui.waitUntil("the grid") { Ui.has("A") && Ui.has("B") && Ui.has("C") }
        assertFalse(Ui.has("Off"))
        Settings.portraitCols = 1
        Settings.portraitRows = 2
        Ui.waitUntil("a 1 x 2 grid") { Ui.has("A") && Ui.has("B") && !Ui.has("C") }

        Settings.namePosition = 0
        Ui.waitUntil("the name top left") { Ui.bounds("A").let { (name, cell) -> name.top - cell.top < 20 && name.left - cell.left < 20 } }
        Settings.namePosition = 5
        Ui.waitUntil("the name bottom right") { Ui.bounds("A").let { (name, cell) -> cell.bottom - name.bottom < 20 && cell.right - name.right < 20 } }

        Ui.click("B")
        assertTrue(Ui.has("Record") && Ui.has("Close"))
    }

    @Test
    fun recordButtonRecordsMovesToRecordingsAndPrunes() {
        val app = RuntimeEnvironment.getApplication()
        Ui.start(seed = listOf(cam("Front Door", 0)))
        val old = File(RecordingStore.recordingsDir(app), "Front_Door_20200101_000000.ts").apply { writeText("old") }
        Settings.recordingFileMode = 1
        Ui.waitUntil("the list") { Ui.has("Front Door") }
        Ui.click("Front Door")
        Ui.waitUntil("the full-screen view") { Ui.has("Record") }

        fun record() {
            val toasts = ShadowToast.shownToastCount()
            Ui.click("Record")
            Ui.waitUntil("the REC badge") { Ui.has("REC") }
            Thread.sleep(1_100)
            Ui.click("Record")
            Ui.waitUntil("the toast") { ShadowToast.shownToastCount() > toasts }
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recording saved: Front_Door_"))
        }
        record()
        assertFalse(Ui.has("REC"))
        val first = ShadowToast.getTextOfLatestToast().removePrefix("Recording saved: ")
        assertTrue(first.endsWith(".ts") && File(RecordingStore.recordingsDir(app), first).length() > 0)
        assertTrue(old.exists())

        Settings.recordingFileMode = 0
        record()
        val second = ShadowToast.getTextOfLatestToast().removePrefix("Recording saved: ")
        Ui.waitUntil("older segments pruned") { recordings() == listOf(second) }

        // A stream that ends while recording restarts the player, which ends the recording.
        Ui.click("Record")
        Ui.waitUntil("the REC badge") { Ui.has("REC") }
        standIn.stop()
        Ui.waitUntil("the REC badge gone") { Ui.idle(2_100); !Ui.has("REC") }
    }

    @Test
    fun motionEventShowsOverlayAndRecordsUntilTenSecondsAfterIt() {
        Ui.start(seed = listOf(cam("Front Door", 0)))
        Settings.recordingEnabled = true
        Ui.click("Live")
        Ui.waitUntil("the grid") { Ui.has("Front Door") }
        standIn.raise()
        Ui.waitUntil("the motion overlay", 15_000) { Ui.has("Motion") }
        standIn.clear()
        Ui.waitUntil("the overlay gone", 15_000) { !Ui.has("Motion") }
        Thread.sleep(1_000)
        assertTrue(recordings().isEmpty())
        Ui.idle(10_500)
        Ui.waitUntil("the recording") { recordings().singleOrNull()?.startsWith("Front_Door_") == true }

        // The pull-point subscription is made anew before its one-hour term ends.
        val subscriptions = standIn.subscriptions
        Ui.idle(3_600_000)
        Ui.waitUntil("a new subscription", 15_000) { standIn.subscriptions > subscriptions }
    }

    @Test
    fun snapshotBecomesTheThumbnail() {
        Ui.start(seed = listOf(cam("Front Door", 0).copy(snapshotURL = standIn.snapshotUrl())))
        Ui.waitUntil("the thumbnail", 15_000) { Ui.stored().single().image != null }
        assertArrayEquals(standIn.jpeg, Ui.stored().single().image)
    }

    @Test
    fun eventAndRecordingRules() {
        val monitor = OnvifEventMonitor("h", 80, null, null)
        val changes = mutableListOf<Pair<OnvifEventType, Boolean>>()
        monitor.onEventChanged = { t, on -> changes += t to on }
        val process = OnvifEventMonitor::class.java.getDeclaredMethod("process", String::class.java).apply { isAccessible = true }
        fun pull(vararg items: Pair<String, Boolean>) = process.invoke(monitor, "<tev:PullMessagesResponse>" + items.joinToString("") { (t, on) ->
            "<wsnt:NotificationMessage><wsnt:Topic>$t</wsnt:Topic><tt:SimpleItem Name=\"State\" Value=\"$on\"/></wsnt:NotificationMessage>" } + "</tev:PullMessagesResponse>")
        pull("tns1:VideoSource/MotionAlarm" to true)
        pull("tns1:VideoSource/MotionAlarm" to true, "tns1:RuleEngine/MyRule/Motion" to false)
        assertEquals(listOf(OnvifEventType.MOTION to true), changes)
        pull(); pull()
        assertEquals(1, changes.size)
        pull()
        assertEquals(OnvifEventType.MOTION to false, changes.last())
        pull("tns1:RuleEngine/LineDetector/Crossed" to true)
        pull("tns1:RuleEngine/LineDetector/Crossed" to false)
        assertEquals(listOf(OnvifEventType.LINE_CROSSING to true, OnvifEventType.LINE_CROSSING to false), changes.takeLast(2))

        assertEquals(OnvifEventType.LINE_CROSSING, OnvifEventType.classify("tns1:RuleEngine/LineDetector/Motion"))
        assertNull(OnvifEventType.classify("tns1:Device/Heartbeat"))
        assertEquals(listOf(OnvifEventType.MOTION, OnvifEventType.LINE_CROSSING), OnvifEventType.present("<LineDetector><Motion/></LineDetector>"))

        val app = RuntimeEnvironment.getApplication()
        assertEquals("Front_Door_2", RecordingStore.safeName(" Front-Door #2 "))
        assertEquals("camera", RecordingStore.safeName("***"))
        val dir = RecordingStore.recordingsDir(app)
        val keep = File(dir, "Cam_20200101_000002.mp4").apply { writeText("k"); setLastModified(2_000_000) }
        File(dir, "Cam_20200101_000001.MP4").apply { writeText("o"); setLastModified(1_000_000) }
        File(dir, "Cam_Door_20200101_000003.mp4").apply { writeText("c"); setLastModified(3_000_000) }
        File(dir, "notes.txt").writeText("x")
        assertEquals(listOf("Cam_Door_20200101_000003.mp4", "Cam_20200101_000002.mp4", "Cam_20200101_000001.MP4"), recordings())
        RecordingStore.pruneOldSegments(app, "Cam", keep)
        assertEquals(listOf("Cam_Door_20200101_000003.mp4", "Cam_20200101_000002.mp4"), recordings())
    }
}
