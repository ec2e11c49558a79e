package com.obdavo.oxcam

import android.view.WindowManager
import com.obdavo.oxcam.data.Settings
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
class StartTest {
    @Test
    fun startClearsWorkDirAndShowsTabsThemeAndKeepScreenOn() {
        val app = RuntimeEnvironment.getApplication()
        val leftover = File(RecordingStore.newSessionDir(app), "old.ts").apply { writeText("x") }
        app.getSharedPreferences("oxcam_settings", 0).edit().putBoolean("UserSettingsPreventSleepKey", true).commit()

        val activity = Ui.start().get()

        assertFalse(leftover.exists())
        assertEquals(listOf("Cameras", "Live", "Library", "Settings"),
            Ui.texts().filter { it in setOf("Cameras", "Live", "Library", "Settings") }.take(4))
        assertTrue(Ui.has("No cameras yet"))
        assertTrue(Ui.has("v1.4.2"))
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        Settings.preventSleep = false
        Ui.idle()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON == 0)
    }
}
