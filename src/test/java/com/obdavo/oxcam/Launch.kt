package com.obdavo.oxcam

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import com.obdavo.oxcam.onvif.OnvifDiscovery
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.camera.CameraStandIn
import stubs.camera.DiscoveryStandIn

/**
 * The start: MainActivity under Robolectric as Android would create it, optionally with an
 * ACTION_VIEW of -Doxcam.uri, the camera and discovery stand-ins running on this machine. After a
 * few seconds it leaves target/screen.png and the visible texts in target/screen.txt.
 * Run by the README's start command only (the test run excludes it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        val cameras = listOf(CameraStandIn("127.0.0.1", "Front Door").start(), CameraStandIn("127.0.0.2", "Garage").start())
        val discovery = DiscoveryStandIn(cameras).start()
        OnvifDiscovery.probeHost = "127.0.0.1"
        OnvifDiscovery.probePort = discovery.port
        val uri = System.getProperty("oxcam.uri")?.takeIf { it.isNotBlank() }
        val activity = Ui.start(uri?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }).get()
        repeat(30) { Ui.idle(100); Thread.sleep(100) }

        val root = Ui.roots().last()
        val shot = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        (if (root === activity.window.decorView.rootView) activity.window.decorView else root).draw(Canvas(shot))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File("target/screen.txt").writeText(Ui.texts().joinToString("\n"))
        println("OXCam started: target/screen.png, texts: ${Ui.texts()}")
        discovery.stop()
        cameras.forEach { it.stop() }
    }
}
