package com.obdavo.oxcam

import android.view.WindowManager
import com.obdavo.oxcam.data.Settings
import com.obdavo.oxcam.record.RecordingStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private fun values() = listOf(Settings.appearanceMode, Settings.preventSleep, Settings.landscapeRows, Settings.namePosition,
        Settings.recordingSegmentMinutes, Settings.recordingFileMode, Settings.storagePath)

    @Test
    fun changesAreStoredFollowedAndSurviveARestart() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Ui.start().get()
        Ui.click("Settings")
        Ui.click("Dark")
        Ui.click("Keep screen on")
        Ui.click("3")
        Ui.click("Top right")
        Ui.click("30 min")
        Ui.click("Keep all")
        val storage = RecordingStore.storageChoices(app).first()
        Ui.click(Ui.texts().first { it.startsWith(storage.label + " (") })
        val expected = listOf(2, true, 3, 2, 30, 1, storage.dir.absolutePath)
        assertEquals(expected, values())
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(storage.dir, RecordingStore.recordingsDir(app).parentFile)

        Ui.start()
        assertEquals(expected, values())
    }

    @Test
    fun initDefaultsAndPersistence() {
        Ui.reset()
        Settings.init(RuntimeEnvironment.getApplication())
        assertEquals(listOf(0, false, 2, 3, 10, 0, ""), values())
        assertEquals(listOf(2, 2, 3), listOf(Settings.portraitCols, Settings.portraitRows, Settings.landscapeCols))
        assertEquals(listOf(true, true, true, false, false, false, false, false),
            listOf(Settings.thumbnails, Settings.autoHideControls, Settings.autoHideNavBar, Settings.saveBandwidth,
                Settings.recordingEnabled, Settings.saveToPhotos, Settings.isAdFree, Settings.debugOverlay))
        Settings.portraitCols = 4
        Settings.debugOverlay = true
        Settings.portraitCols = 4
        Ui.reset()
        Settings.portraitCols = 1
        Settings.init(RuntimeEnvironment.getApplication())
        assertEquals(4, Settings.portraitCols)
        assertTrue(Settings.debugOverlay)
    }
}
