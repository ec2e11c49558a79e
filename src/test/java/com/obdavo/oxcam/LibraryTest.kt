package com.obdavo.oxcam

import com.obdavo.oxcam.record.RecordingStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private fun recording(name: String, modified: Long) =
        File(RecordingStore.recordingsDir(RuntimeEnvironment.getApplication()), name).apply { writeText(name); setLastModified(modified) }

    @Test
    fun listsNewestFirstPlaysDeletesAndReloads() {
        Ui.start()
        val old = recording("Door_20240101_100000.mp4", 1_000_000)
        recording("Yard_20240102_100000.ts", 2_000_000)
        Ui.click("Library")
        Ui.waitUntil("the recordings") { Ui.has("Door_20240101_100000.mp4") }
        assertEquals(listOf("Yard_20240102_100000.ts", "Door_20240101_100000.mp4"), Ui.texts().filter { it.contains("_2024") })

        Ui.click("Door_20240101_100000.mp4")
        Ui.waitUntil("the player") { Ui.has("Cannot play") || Ui.has("Close") }
        Ui.click(if (Ui.has("Cannot play")) "OK" else "Close")

        Ui.click("More options")
        Ui.click("Delete")
        Ui.waitUntil("the file gone") { !Ui.has("Door_20240101_100000.mp4") }
        assertFalse(old.exists())

        recording("Gate_20240103_100000.mp4", 3_000_000)
        Ui.click("Reload")
        Ui.waitUntil("the new recording") { Ui.has("Gate_20240103_100000.mp4") }
    }

    @Test
    fun emptyState() {
        Ui.start()
        Ui.click("Library")
        Ui.waitUntil("the empty state") { Ui.has("No recordings yet") }
        assertTrue(Ui.has("Recordings you make from the Live view appear here."))
    }
}
