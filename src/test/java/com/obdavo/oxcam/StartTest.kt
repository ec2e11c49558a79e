package com.obdavo.oxcam

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun startClearsWorkDirAndShowsTabsThemeAndKeepScreenOn() {
        val app = RuntimeEnvironment.getApplication()
        val leftover = File(RecordingStore.newSessionDir(app), "old.ts").apply { writeText("x") }
        app.getSharedPreferences("oxcam_settings", 0).edit().putBoolean("UserSettingsPreventSleepKey", true).commit()
        // A database left by an older version of the app, at schema 7.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ipcam.db").apply { parentFile!!.mkdirs() }, null).use { it.version = 7 }

        val activity = Ui.start().get()

        assertFalse(leftover.exists())
        assertEquals(listOf("Cameras", "Live", "Library", "Settings"),
            Ui.texts().filter { it in setOf("Cameras", "Live", "Library", "Settings") }.take(4))
        assertTrue(Ui.has("No cameras yet") && Ui.stored().isEmpty())
        assertTrue(Ui.has("v1.4.2"))
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        Settings.preventSleep = false
        Ui.idle()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON == 0)

        // The background under the empty state: light by default, dark once appearance is Dark.
        fun brightness(): Int {
            Ui.texts()
            val view = activity.window.decorView
            val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
            return Color.red(shot.getPixel(view.width / 2, view.height / 2 - 40))
        }
        assertTrue(brightness() > 200)
        Settings.appearanceMode = 2
        Ui.idle()
        assertTrue(brightness() < 60)

        Ui.idle(4_500)
        Ui.waitUntil("the version badge gone") { !Ui.has("v1.4.2") }
    }
}
