package com.obdavo.oxcam

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.data.CameraRepository
import com.obdavo.oxcam.data.ProtocolType
import com.obdavo.oxcam.data.StreamUrl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CamerasTest {
    private fun cam(name: String, index: Int) =
        CameraEntity(name = name, index = index, ipAddress = "$name.local".lowercase(), port = 554)

    @Test
    fun addInFieldsModeSaveDisabledUntilNameAndHost() {
        Ui.start()
        Ui.click("Add camera")
        assertFalse(Ui.enabled("Save"))
        Ui.type("Host or IP address", "porch.local")
        assertFalse(Ui.enabled("Save"))
        Ui.type("Name", "Porch")
        Ui.type("Port", "8554")
        Ui.type("Stream path", "live")
        Ui.type("Username", "admin")
        Ui.click("Save")
        Ui.waitUntil("the camera row") { Ui.has("rtsp://porch.local:8554/live") }
        val c = Ui.stored().single()
        assertEquals(listOf("Porch", "porch.local", 8554, "live", "admin", 0),
            listOf(c.name, c.ipAddress, c.port, c.streamName, c.username, c.protocolType))
    }

    @Test
    fun addInFullUrlMode() {
        Ui.start()
        Ui.click("Add camera")
        Ui.click("Use full URL")
        Ui.type("Stream URL (rtsp://…)", "http://yard.local:8080/video.mjpg")
        Ui.type("Name", "Yard")
        Ui.click("Save")
        Ui.waitUntil("the camera row") { Ui.has("Yard") }
        val c = Ui.stored().single()
        assertEquals(ProtocolType.PLAIN.raw, c.protocolType)
        assertEquals("http://yard.local:8080/video.mjpg", c.url)
        assertEquals("yard.local", c.ipAddress)

        Ui.click("Add camera")
        Ui.click("Use full URL")
        Ui.type("Stream URL (rtsp://…)", "rtmp://live.local/app/cam")
        Ui.type("Name", "Live")
        Ui.click("Save")
        Ui.waitUntil("the RTMP camera") { Ui.has("rtmp://live.local/app/cam") }
        assertEquals(ProtocolType.RTMP.raw, Ui.stored().last().protocolType)
    }

    @Test
    fun editFromRowMenu() {
        Ui.start(seed = listOf(cam("Door", 0)))
        Ui.waitUntil("the list") { Ui.has("Door") }
        Ui.longClick("Door")
        Ui.click("Edit")
        Ui.type("Name", "Front door")
        Ui.click("Save")
        Ui.waitUntil("the new name") { Ui.has("Front door") }
        assertEquals("Front door", Ui.stored().single().name)
    }

    @Test
    fun moveAndDeleteStoreTheOrder() {
        Ui.start(seed = listOf(cam("A", 0), cam("B", 1), cam("C", 2)))
        Ui.waitUntil("the list") { Ui.has("C") }
        Ui.longClick("B")
        Ui.click("Move up")
        Ui.waitUntil("B first") { Ui.stored().map { it.name } == listOf("B", "A", "C") }
        Ui.longClick("B")
        Ui.click("Move down")
        Ui.waitUntil("B back") { Ui.stored().map { it.name } == listOf("A", "B", "C") }
        Ui.longClick("C")
        Ui.click("Delete")
        Ui.waitUntil("C gone") { Ui.stored().map { it.name } == listOf("A", "B") && !Ui.has("C") }
    }

    @Test
    fun clipboardPrefillAndHint() {
        Ui.start()
        Ui.click("More options")
        Ui.click("Add from clipboard")
        assertTrue(Ui.has("Copy a stream URL (rtsp://, rtmp:// or http://) first, then try again."))
        Ui.click("OK")

        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("url", "rtsp://admin:pw@gate.local:8554/main"))
        Ui.click("Add camera")
        assertTrue(Ui.has("rtsp://admin:pw@gate.local:8554/main"))
        assertTrue(Ui.has("gate.local"))
        Ui.click("Save")
        Ui.waitUntil("the saved camera") { Ui.stored().size == 1 }
        val c = Ui.stored().single()
        assertEquals(listOf("gate.local", 8554, "main", "admin", "pw"), listOf(c.ipAddress, c.port, c.streamName, c.username, c.password))
    }

    @Test
    fun streamUrlRules() {
        val rtsp = CameraEntity(ipAddress = "h", port = 554, streamName = "s", username = "u", password = "p")
        assertEquals("rtsp://u:p@h:554/s", StreamUrl.forCamera(rtsp))
        assertEquals("rtsp://u:***password***@h:554/s", StreamUrl.forCamera(rtsp, secure = true))
        assertEquals("rtsp://h:554/s", StreamUrl.displayString(rtsp))
        assertEquals("rtsp://h", StreamUrl.forCamera(CameraEntity(ipAddress = "h", password = "p")))
        assertNull(StreamUrl.forCamera(CameraEntity()))
        assertEquals("rtmp://x/app", StreamUrl.forCamera(CameraEntity(protocolType = 1, url = "x/app")))
        assertEquals("http://x/v", StreamUrl.forCamera(CameraEntity(protocolType = 2, url = "http://x/v")))

        val parts = StreamUrl.parse(" rtmp://a:b:c@host/live?ch=1 ")!!
        assertEquals(StreamUrl.Parts(1, "host", 1935, "live?ch=1", "a", "b:c"), parts)
        assertEquals(554, StreamUrl.parse("RTSP://h")!!.port)
        assertNull(StreamUrl.parse("no scheme"))
    }

    @Test
    fun repositoryAddIndexAndReorder() = runBlocking {
        Ui.reset()
        val repo = CameraRepository(Ui.dao())
        val ids = listOf("A", "B", "C").map { repo.add(cam(it, 99).copy(id = 7)) }
        // Each new camera goes after the highest index, whatever index and id it came with.
        assertEquals(listOf(0, 1, 2), repo.getAll().map { it.index })
        val all = repo.getAll()
        repo.reorder(listOf(all[2], all[0], all[1]))
        assertEquals(listOf("C", "A", "B"), repo.getAll().map { it.name })
        assertEquals(3, ids.distinct().size)
    }
}
