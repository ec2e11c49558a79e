/*
 * Shows the body of the camera discovery screen in one of four states, all read from shared
 * MutableState values: a scanning spinner, an error with Retry, an empty result with Scan Again,
 * or the list of found devices. Retry and Scan Again launch OnvifDiscovery.discover() in the given
 * scope, set scanning true around the call and store the returned list in devices. Each list row
 * counts as added if its IP is in savedIps or its key is in addedKeys. Because composition reads
 * these states, any write to them redraws the body.
 */
package com.obdavo.oxcam.ui.cameras

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obdavo.oxcam.onvif.OnvifDiscovery
import com.obdavo.oxcam.onvif.DiscoveredDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The scanning / error / empty / results body of the discovery screen. */
private class CameraDiscoveryContent(
    private val scanning: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val devices: MutableState<List<DiscoveredDevice>>,
    private val savedIps: Set<String>,
    private val addedKeys: MutableState<Set<String>>,
    private val onAdd: (DiscoveredDevice) -> Unit,
) {
    /**
     * The invoke operator lets a caller use an instance like a composable function, passing in the
     * screen's padding.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // The branch order sets priority: scanning beats error, and error beats the empty
            // check. A stale error stays hidden while a scan runs, and an empty list only shows
            // the empty message when there is no error.
            when {
                scanning.value ->
                    Centered {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp))
                        Spacer(Modifier.height(16.dp))
                        Text("Scanning your network…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                error.value != null ->
                    Centered {
                        Text(error.value ?: "", color = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.height(16.dp))
                        // The error is cleared before the scan starts, so the error branch no
                        // longer matches once the state changes.
                        OutlinedButton(onClick = {
                            error.value = null
                            scope.launch {
                                scanning.value = true
                                devices.value = OnvifDiscovery.discover()
                                scanning.value = false
                            }
                        }) { Text("Retry") }
                    }
                devices.value.isEmpty() ->
                    Centered {
                        Text("No cameras found on your network", color = MaterialTheme.colorScheme.onSurface)
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "Make sure your camera is powered on and connected" +
                                " to the same WiFi network as your iPhone.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.height(24.dp))
                        Button(onClick = {
                            scope.launch {
                                scanning.value = true
                                // The error is cleared inside the coroutine, after scanning
                                // becomes true, so the spinner branch already wins when the error
                                // goes away.
                                error.value = null
                                devices.value = OnvifDiscovery.discover()
                                scanning.value = false
                            }
                        }) { Text("Scan Again") }
                    }
                else ->
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Capturing the list once means the count, key and item lambdas all index
                        // the same list, even if devices.value is replaced while items are laid
                        // out.
                        val snapshot = devices.value
                        // LazyColumn requires keys to be unique, so two devices with the same key
                        // in one result would break the list.
                        items(
                            count = snapshot.size,
                            key = { snapshot[it].key },
                            contentType = { null },
                        ) { index ->
                            val device = snapshot[index]
                            // A device whose IP was saved earlier shows as added even if its key
                            // is not yet in addedKeys. Tapping add calls onAdd and then adds the
                            // key to addedKeys, so the row switches to added without waiting for
                            // savedIps to change.
                            DeviceRow(
                                device = device,
                                isAdded = device.ipAddress in savedIps || device.key in addedKeys.value,
                                onAdd = {
                                    onAdd(device)
                                    addedKeys.value = addedKeys.value + device.key
                                },
                            )
                        }
                    }
            }
        }
    }
}
