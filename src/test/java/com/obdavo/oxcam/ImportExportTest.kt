package com.obdavo.oxcam

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.data.StreamUrl
import com.obdavo.oxcam.io.CameraDefinition
import com.obdavo.oxcam.io.CameraImportExport
import com.obdavo.oxcam.io.ImportSummary
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImportExportTest {
    private fun file(name: String, text: String): Uri =
        Uri.fromFile(File(RuntimeEnvironment.getApplication().filesDir, name).apply { writeText(text) })

    /** Picks [uri] in the document picker that the overflow menu's import opens. */
    private fun pick(activity: Activity, uri: Uri) {
        Ui.click("More options")
        Ui.click("Import from file")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun importPlaylistFromPicker() {
        val activity = Ui.start().get()
        pick(activity, file("cams.m3u8", "#EXTM3U\n#EXTINF:-1,Gate\nrtsp://gate.local/live\nhttp://yard.local/v.mjpg\nhttp://x.local/seg.ts\n"))
        Ui.waitUntil("the summary") { Ui.has("Imported 2 camera(s).") }
        assertEquals(listOf("Gate", "cams"), Ui.stored().map { it.name })
    }

    @Test
    fun importExportWithDuplicateAndOneEntryOpensEditor() {
        val activity = Ui.start(seed = listOf(CameraEntity(name = "Old", ipAddress = "a.local", port = 554))).get()
        val doc = CameraDefinition.encodeList(listOf(
            CameraDefinition(name = "Dup", cameraUrl = "rtsp://A.local/"),
            CameraDefinition(name = "New", ipAddress = "b.local", port = 8554, streamName = "s"),
            CameraDefinition(name = "NoHost", streamName = "x")))
        pick(activity, file("backup.json", doc))
        Ui.waitUntil("the summary") { Ui.has("Imported 1 camera(s). 1 duplicate(s) skipped. 1 entry(ies) failed.") }
        Ui.click("OK")
        assertEquals(listOf("Old", "New"), Ui.stored().map { it.name })

        pick(activity, file("one.m3u", "rtsp://c.local:8554/one\n"))
        Ui.waitUntil("the editor") { Ui.has("rtsp://c.local:8554/one") }
        assertTrue(Ui.has("one"))

        pick(activity, file("bad.json", "{not json"))
        Ui.waitUntil("the failure") { Ui.has("Could not open the file.") }
    }

    @Test
    fun exportSharesTheDocumentThatImportReadsBack() {
        val activity = Ui.start(seed = listOf(
            CameraEntity(name = "Door", ipAddress = "door.local", port = 554, streamName = "live", username = "u", password = "p@ss#1"),
            CameraEntity(name = "Web", protocolType = 2, url = "http://web.local/v.mjpg", index = 1))).get()
        Ui.waitUntil("the list") { Ui.has("Web") }
        Ui.click("More options")
        Ui.click("Export cameras")
        Ui.waitUntil("the chooser") { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("oxcam.cameras.json", uri.lastPathSegment)
        val text = activity.contentResolver.openInputStream(uri)!!.bufferedReader().readText()
        val defs = CameraDefinition.decodeList(text)
        assertEquals(listOf("rtsp://u:p%40ss%231@door.local:554/live", "http://web.local/v.mjpg"), defs.map { it.cameraUrl })
        assertEquals("p@ss#1", StreamUrl.parse(defs[0].cameraUrl!!)!!.password)
        assertEquals(listOf("Door", "Web"), defs.map { it.name })
    }

    @Test
    fun incomingLinkOpensEditorAndIncomingFileImports() {
        val controller = Ui.start(Intent(Intent.ACTION_VIEW, Uri.parse("rtsp://porch.local:8554/live")))
        Ui.waitUntil("the editor") { Ui.has("rtsp://porch.local:8554/live") }
        Ui.type("Name", "Porch")
        Ui.click("Save")
        Ui.waitUntil("the camera") { Ui.stored().map { it.name } == listOf("Porch") }
        // Recreated with the same intent (a rotation), the activity does not handle it again.
        controller.recreate()
        Ui.waitUntil("the list") { Ui.has("Porch") }
        assertFalse(Ui.has("Save"))

        val doc = CameraDefinition.encodeList(listOf(CameraDefinition(name = "A", cameraUrl = "rtsp://a.local/"),
            CameraDefinition(name = "B", cameraUrl = "rtmp://b.local/app"), CameraDefinition(name = "C", cameraUrl = "rtsps://c.local/live")))
        controller.newIntent(Intent(Intent.ACTION_VIEW, file("shared.json", doc)))
        Ui.waitUntil("the summary") { Ui.has("Imported 3 camera(s).") }
        assertEquals(listOf("Porch", "A", "B", "C"), Ui.stored().map { it.name })
        assertEquals("rtmp://b.local/app", StreamUrl.forCamera(Ui.stored()[2]))
        assertEquals("rtsps://c.local/live", StreamUrl.forCamera(Ui.stored()[3]))
    }

    @Test
    fun playlistAndMessageRules() {
        val defs = CameraImportExport.parseM3U8("#EXTINF:0,\n#EXTINF:0,One\r\nrtsp://1\n\nrtsp://2\nrtsp://3\n#EXTINF:0 no comma\nrtsp://4", "cams")
        assertEquals(listOf("One", "cams", "cams 2", "cams 3"), defs.map { it.name })
        assertTrue(CameraImportExport.isStreamURL("HTTPS://x/live.m3u8"))
        assertFalse(CameraImportExport.isStreamURL("http://x/seg.TS"))
        assertFalse(CameraImportExport.isStreamURL("ftp://x"))
        assertEquals("No cameras found to import.", CameraImportExport.message(ImportSummary()))
        assertEquals("Imported 0 camera(s). 2 entry(ies) failed.", CameraImportExport.message(ImportSummary(failedFiles = 2)))
        val app = RuntimeEnvironment.getApplication()
        assertEquals("x.m3u8", CameraImportExport.displayName(app, Uri.parse("content://nobody/dir/x.m3u8")))
        assertEquals("import", CameraImportExport.displayName(app, Uri.parse("content://nobody")))
    }
}
