/*
 * Shows the enabled cameras in a live grid whose row and column counts come from Settings for the
 * current orientation, and opens a detail screen for the tapped camera. LiveGridScreen fills the
 * grid cells in row-major order and keeps the tapped camera in `detail`. Each GridCell owns a VLC
 * controller and a motion flag that MotionOverlay sets. A LaunchedEffect turns that flag and the
 * recording setting into start and stop recording toggles on the controller.
 */
package com.obdavo.oxcam.ui.live

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.data.Settings
import com.obdavo.oxcam.data.StreamUrl
import com.obdavo.oxcam.ui.CameraViewModel
import com.obdavo.oxcam.ui.detail.CameraDetailScreen
import kotlinx.coroutines.delay

/** Configurable grid (portrait/landscape layouts + name position + motion-trigger recording).
 *  Opens CameraDetailScreen on tap. */
private const val MOTION_RECORD_TAIL_MS = 10_000L

@Composable
fun LiveGridScreen(model: CameraViewModel = viewModel()) {
    val cameras by model.enabledCameras.collectAsState()
    var detail by remember { mutableStateOf<CameraEntity?>(null) }
    val landscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Clamping to at least one keeps the grid from collapsing when a setting is zero. With 3
    // columns and 2 rows, only the first 6 cameras are shown and the rest are dropped.
    val cols = (if (landscape) Settings.landscapeCols else Settings.portraitCols).coerceAtLeast(1)
    val rows = (if (landscape) Settings.landscapeRows else Settings.portraitRows).coerceAtLeast(1)
    val shown = cameras.take(cols * rows)

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (shown.isEmpty()) {
            Text("No enabled cameras", modifier = Modifier.align(Alignment.Center), color = Color.White)
        } else {
            Column(Modifier.fillMaxSize()) {
                repeat(rows) { r ->
                    Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                        repeat(cols) { c ->
                            val idx = r * cols + c
                            // The empty Box still takes weight, so cells keep equal size when
                            // fewer cameras than slots remain.
                            if (idx < shown.size) {
                                val cam = shown[idx]
                                GridCell(cam, Modifier.weight(1f).fillMaxSize().padding(1.dp), onTap = { detail = cam })
                            } else Box(Modifier.weight(1f).fillMaxSize())
                        }
                    }
                }
            }
        }
    }
    // This is composed after the grid Box, so the detail screen draws over it. Closing it clears
    // `detail`.
    detail?.let { CameraDetailScreen(it, onClose = { detail = null }) }
}

@Composable
private fun GridCell(cam: CameraEntity, modifier: Modifier, onTap: () -> Unit) {
    val url = StreamUrl.forCamera(cam)
    val controller = rememberVlcController()
    // Keyed on the camera id, so a cell reused for another camera starts with no motion.
    var motion by remember(cam.id) { mutableStateOf(false) }

    // Motion-triggered recording: start on motion, stop 10s after motion ends.
    LaunchedEffect(motion, Settings.recordingEnabled) {
        if (!Settings.recordingEnabled) {
            // With recording off, any recording in progress is stopped and nothing else runs.
            if (controller.isRecording) controller.toggleRecord(); return@LaunchedEffect
        }
        if (motion) {
            if (!controller.isRecording) controller.toggleRecord()
        } else if (controller.isRecording) {
            // If motion comes back within 10 s, this delay is cancelled and recording goes on.
            delay(MOTION_RECORD_TAIL_MS)
            // Rechecked because the recording state may have changed during the delay.
            if (controller.isRecording) controller.toggleRecord()
        }
    }

    Box(modifier = modifier.background(Color(0xFF101010)).clickable(onClick = onTap)) {
        // Without a stream URL the cell stays a dark tappable box.
        if (url != null) VlcPlayer(url = url, modifier = Modifier.fillMaxSize(), cameraName = cam.name ?: "camera", controller = controller)
        // Each motion report updates `motion`, which restarts the recording effect above.
        MotionOverlay(cam) { motion = it }
        cam.name?.takeIf { it.isNotBlank() }?.let { nm ->
            Text(
                text = nm,
                modifier = Modifier.align(namePositionAlignment(Settings.namePosition))
                    .padding(6.dp).background(Color.Black.copy(alpha = 0.5f)).padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Positions 0–5 map to the top and bottom corners and centres. Any other value falls back to
 * bottom-start.
 */
private fun namePositionAlignment(pos: Int): Alignment = when (pos) {
    0 -> Alignment.TopStart; 1 -> Alignment.TopCenter; 2 -> Alignment.TopEnd
    3 -> Alignment.BottomStart; 4 -> Alignment.BottomCenter; 5 -> Alignment.BottomEnd
    else -> Alignment.BottomStart
}
