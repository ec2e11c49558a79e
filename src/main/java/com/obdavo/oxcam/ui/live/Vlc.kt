/*
 * Shows a VLC stream in an Android view inside Compose, with a loading spinner and an optional
 * debug overlay. One VlcCell is built for each URL and decode mode. Its callbacks write the
 * spinner and stats state, and pass recording changes on to the controller. The controller holds
 * the cell only while it is live.
 */
package com.obdavo.oxcam.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.obdavo.oxcam.data.Settings
import org.videolan.libvlc.util.VLCVideoLayout
import java.io.File
import kotlin.math.roundToInt

internal const val FILE_MODE_ROTATE = 0

/**
 * remember keeps one controller across recompositions, so the caller and the player share the same
 * instance.
 */
@Composable
fun rememberVlcController(): VlcController = remember { VlcController() }

/**
 * Zeigt einen VLC-Stream in einem [VLCVideoLayout]. Die Wiedergabe wird bei
 * Änderung von URL oder Dekodiermodus neu aufgebaut.
 */
@Composable
fun VlcPlayer(
    url: String,
    modifier: Modifier = Modifier,
    hardwareDecode: Boolean = true,
    cameraName: String = "camera",
    controller: VlcController? = null,
    onRecordingSaved: (File) -> Unit = {},
) {
    val context = LocalContext.current
    // Both objects are remembered, so every VlcCell reuses the same libVlc handle and video
    // layout.
    val libVlc = remember { VlcProvider.get(context) }
    val videoLayout = remember { VLCVideoLayout(context) }
    // Stays true until the cell reports otherwise through its callback.
    var spinner by remember { mutableStateOf(true) }
    var stats by remember { mutableStateOf<VlcStats?>(null) }

    // A change to url or hardwareDecode stops the old cell and starts a new one. The other
    // parameters are captured when the effect starts, so changing only them keeps the running
    // cell.
    DisposableEffect(url, hardwareDecode) {
        val cell = VlcCell(
            context,
            libVlc,
            videoLayout,
            url,
            hardwareDecode,
            cameraName,
            { spinner = it },
            { controller?.setRecording(it) },
            onRecordingSaved,
            { stats = it },
        )
        // The controller is given the cell before start() runs, and loses it before stop() runs.
        controller?.cell = cell
        cell.start()
        onDispose {
            controller?.cell = null
            cell.stop()
        }
    }

    Box(modifier = modifier) {
        // The factory returns the remembered layout, so the view instance survives recomposition.
        AndroidView(factory = { videoLayout }, modifier = Modifier.fillMaxSize())

        if (spinner) {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        }

        // The overlay appears only once the cell has reported stats.
        if (Settings.debugOverlay) {
            stats?.let { DebugOverlay(it) }
        }
    }
}

@Composable
private fun BoxScope.DebugOverlay(s: VlcStats) {
    // For example, 1920×1080 at 29.7 fps reads "1920×1080 · 30 fps". A width of zero shows "—",
    // and a zero fps omits the fps part.
    val res = if (s.width > 0) "${s.width}×${s.height}" else "—"
    val fps = if (s.fps > 0) " · ${s.fps.roundToInt()} fps" else ""
    Column(
        modifier = Modifier
            .align(Alignment.TopStart)
            .padding(4.dp)
            .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(3.dp))
            .padding(horizontal = 5.dp, vertical = 3.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "$res$fps",
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
        )
        // The second line shows the decode mode and the player state.
        Text(
            text = "${if (s.hardware) "HW" else "SW"} · ${s.state}",
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
