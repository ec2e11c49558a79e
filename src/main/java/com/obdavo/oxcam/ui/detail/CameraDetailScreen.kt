/*
 * Shows one camera's live stream full-screen inside a dialog, with overlays for the camera name, a
 * recording badge and record/close buttons. The stream URL comes from the camera entity, and when
 * it is null an error text replaces the player. The controller from rememberVlcController is
 * handed to the player and also read by the overlay: the record button calls toggleRecord on it,
 * and its isRecording flag drives both the badge and the button icon. Each saved recording is
 * reported by a short toast naming the file.
 */
package com.obdavo.oxcam.ui.detail

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.obdavo.oxcam.R
import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.data.StreamUrl
import com.obdavo.oxcam.ui.live.VlcPlayer
import com.obdavo.oxcam.ui.live.rememberVlcController

@Composable
fun CameraDetailScreen(camera: CameraEntity, onClose: () -> Unit) {
    // Recomputed on every recomposition, and a null result is the only case that leads to the
    // invalid-URL text instead of the player.
    val url = StreamUrl.forCamera(camera)
    val ctx = LocalContext.current
    val controller = rememberVlcController()
    // Resolved once so the player and the top-bar label fall back to the same text when
    // camera.name is null.
    val cameraFallback = stringResource(R.string.loc_common_camera)

    // Without usePlatformDefaultWidth = false the dialog would be held to the platform's default
    // width and could not fill the screen.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Box stacks its children in order, so the two top rows are drawn over the video and the
        // black background shows around it.
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            if (url != null) {
                // The save callback is not composable, so it uses the captured context's getString
                // instead of stringResource.
                VlcPlayer(
                    url = url,
                    modifier = Modifier.fillMaxSize(),
                    cameraName = camera.name ?: cameraFallback,
                    controller = controller,
                    onRecordingSaved = { f ->
                        Toast.makeText(
                            ctx, ctx.getString(R.string.loc_detail_savedrecording, f.name), Toast.LENGTH_SHORT
                        ).show()
                    }
                )
            } else {
                Text(stringResource(R.string.loc_detail_invalidurl), color = Color.White, modifier = Modifier.align(Alignment.Center))
            }
            // Top bar
            Row(
                Modifier.align(Alignment.TopStart).padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(camera.name ?: cameraFallback, color = Color.White, modifier = Modifier.background(Color.Black.copy(alpha = 0.4f)).padding(horizontal = 10.dp, vertical = 4.dp))
                if (controller.isRecording) {
                    // The 0xCC alpha makes the red badge partly see-through over the video.
                    Row(Modifier.padding(start = 8.dp).background(Color(0xCCD32F2F)).padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(8.dp).background(Color.White, CircleShape))
                        Text(stringResource(R.string.loc_detail_rec), color = Color.White, modifier = Modifier.padding(start = 4.dp))
                    }
                }
            }
            Row(
                Modifier.align(Alignment.TopEnd).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // One button both starts and stops recording: it shows a white stop icon while
                // recording and a red dot otherwise.
                IconButton(onClick = { controller.toggleRecord() }) {
                    Icon(
                        imageVector = if (controller.isRecording) Icons.Filled.Stop else Icons.Filled.FiberManualRecord,
                        contentDescription = stringResource(R.string.loc_common_record),
                        tint = if (controller.isRecording) Color.White else Color(0xFFE53935),
                    )
                }
                // Both this button and dismissing the dialog call onClose, and the dialog stays on
                // screen until the caller stops composing it.
                IconButton(onClick = onClose) {
                    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.loc_common_close), tint = Color.White)
                }
            }
        }
    }
}
