/*
 * Shows a red badge over a camera view while an ONVIF event monitor reports any active event,
 * naming the first active type. A DisposableEffect keyed on the camera id builds the monitor, and
 * its callback, posted to the main looper, adds or removes event types in a snapshot list that
 * drives recomposition. The caller's onActiveChanged fires only when that list crosses between
 * empty and non-empty, and once more with false on disposal if events were active.
 */
package com.obdavo.oxcam.ui.live

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.onvif.OnvifEventMonitor
import com.obdavo.oxcam.onvif.OnvifEventType

@Composable
fun MotionOverlay(
    camera: CameraEntity,
    modifier: Modifier = Modifier,
    onActiveChanged: (Boolean) -> Unit = {},
) {
    val ip = camera.ipAddress
    // A null or blank address renders nothing and starts no monitor.
    if (ip.isNullOrBlank()) return
    val scope = rememberCoroutineScope()
    // Keyed on the camera id so a different camera starts with an empty list; the badge below
    // reads this list, so each change recomposes it.
    val events = remember(camera.id) { mutableStateListOf<OnvifEventType>() }
    // The monitor's callback is not assumed to run on the main thread, so every list change and
    // onActiveChanged call is posted here.
    val mainHandler = remember { Handler(Looper.getMainLooper()) }

    DisposableEffect(camera.id) {
        val monitor = OnvifEventMonitor(
            ip,
            camera.port.takeIf { it > 0 } ?: 80,
            camera.username,
            camera.password,
        )
        monitor.onEventChanged = { type, isActive ->
            mainHandler.post {
                val wasEmpty = events.isEmpty()
                if (isActive) {
                    // The contains check keeps each type at most once, so repeated active reports
                    // add nothing and a single inactive report removes the type.
                    if (!events.contains(type)) events.add(type)
                } else {
                    events.remove(type)
                }
                val isNowEmpty = events.isEmpty()
                // Example: with [Motion], an inactive Motion report empties the list and reports
                // false; adding a second type to [Motion] reports nothing.
                if (wasEmpty != isNowEmpty) {
                    onActiveChanged(!isNowEmpty)
                }
            }
        }
        monitor.start(scope)
        // Stops the monitor, then reports false only if something was active, so a caller that was
        // told true is told false when the camera changes or the overlay leaves.
        onDispose {
            monitor.stop()
            val wasActive = events.isNotEmpty()
            events.clear()
            if (wasActive) {
                onActiveChanged(false)
            }
        }
    }

    if (events.isNotEmpty()) {
        Box(modifier = modifier.fillMaxSize()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(6.dp)
                    .background(Color(0xCCD32F2F), RoundedCornerShape(4.dp))
                    .padding(horizontal = 6.dp, vertical = 3.dp),
            ) {
                Box(
                    modifier = Modifier
                        .size(7.dp)
                        .background(Color.White, CircleShape),
                )
                Icon(
                    imageVector = Icons.Filled.Sensors,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .size(13.dp),
                    tint = Color.White,
                )
                Text(
                    text = events.first().displayName,
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(start = 4.dp),
                )
            }
        }
    }
}
