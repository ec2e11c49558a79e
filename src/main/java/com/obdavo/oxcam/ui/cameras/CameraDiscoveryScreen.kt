/*
 * Shows a full-screen dialog that scans the network for ONVIF devices through
 * OnvifDiscovery.discover and lists them, each with an add action. CameraDiscoveryScreen keeps
 * four remembered values: the device list, a scanning flag, an error message and the keys added in
 * this dialog. scanForDevices is the only writer of the first three. It runs once when the dialog
 * first composes, and again from the refresh and retry buttons. The dialog body picks one of four
 * views from that state and renders each result with DeviceRow, while Centered and Spacer12 lay
 * out the progress, error and empty views.
 */
package com.obdavo.oxcam.ui.cameras

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.obdavo.oxcam.R
import com.obdavo.oxcam.onvif.DiscoveredDevice
import com.obdavo.oxcam.onvif.OnvifDiscovery
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Calls onAdd with the tapped device, after which that row shows a check mark instead of the Add
 * button, so a device is normally added at most once per row; onDismiss is wired to both the close
 * icon and the dialog's own dismiss request.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CameraDiscoveryScreen(
    savedIps: Set<String>,
    onAdd: (DiscoveredDevice) -> Unit,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val devices = remember { mutableStateOf<List<DiscoveredDevice>>(emptyList()) }
    val scanning = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Keys added while this dialog is open, so a row turns to "added" at once without waiting for
    // savedIps to change; the set is lost when the dialog leaves composition.
    val addedKeys = remember { mutableStateOf<Set<String>>(emptySet()) }

    // Keyed on Unit, so recompositions do not start new scans; only the buttons below do.
    LaunchedEffect(Unit) { scanForDevices(scope, context, scanning, error, devices) }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.loc_discovery_title)) },
                    navigationIcon = {
                        IconButton(onClick = onDismiss) {
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = stringResource(R.string.loc_common_close),
                            )
                        }
                    },
                    actions = {
                        if (scanning.value) {
                            CircularProgressIndicator(modifier = Modifier.padding(end = 12.dp).size(24.dp))
                        } else {
                            IconButton(onClick = { scanForDevices(scope, context, scanning, error, devices) }) {
                                Icon(
                                    imageVector = Icons.Filled.Refresh,
                                    contentDescription = stringResource(R.string.loc_discovery_scanagain),
                                )
                            }
                        }
                    },
                )
            },
        ) { padding ->
            val message = error.value
            Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                // The first matching branch wins. A scan clears both the list and the error, so
                // while it runs only the spinner shows. The retry and scan-again buttons therefore
                // appear only once no scan is running.
                when {
                    scanning.value && devices.value.isEmpty() -> Centered {
                        CircularProgressIndicator()
                        Spacer12()
                        Text(stringResource(R.string.loc_discovery_scanning))
                    }
                    message != null && devices.value.isEmpty() -> Centered {
                        Text(text = message, color = MaterialTheme.colorScheme.error)
                        Spacer12()
                        Button(onClick = { scanForDevices(scope, context, scanning, error, devices) }) {
                            Text(stringResource(R.string.loc_discovery_tryagain))
                        }
                    }
                    devices.value.isEmpty() -> Centered {
                        Text(stringResource(R.string.loc_discovery_notfound))
                        Spacer12()
                        Button(onClick = { scanForDevices(scope, context, scanning, error, devices) }) {
                            Text(stringResource(R.string.loc_discovery_scanagain))
                        }
                    }
                    else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                        items(devices.value) { device ->
                            // A device counts as added if its address is already saved or it was added in this dialog
                            val key = device.ipAddress ?: device.xaddrs.firstOrNull() ?: device.name
                            val isAdded = key in savedIps || key in addedKeys.value
                            DeviceRow(
                                device = device,
                                isAdded = isAdded,
                                onAdd = {
                                    onAdd(device)
                                    addedKeys.value = addedKeys.value + key
                                },
                            )
                            HorizontalDivider()
                        }
                    }
                }
            }
        }
    }
}

/**
 * Runs discovery in the screen's coroutine scope and publishes progress, result or error through
 * the three states. The context is passed in because string resources cannot be read with
 * stringResource outside composition.
 */
private fun scanForDevices(
    scope: CoroutineScope,
    context: Context,
    scanning: MutableState<Boolean>,
    error: MutableState<String?>,
    devices: MutableState<List<DiscoveredDevice>>,
) {
    scope.launch {
        scanning.value = true
        error.value = null
        // Clearing the old list here makes the body fall back to the progress view instead of
        // showing stale results during the rescan.
        devices.value = emptyList()
        try {
            devices.value = OnvifDiscovery.discover()
        } catch (e: Exception) {
            // An exception without a message gets the localized generic failure text, so the error
            // branch never receives null and is still chosen.
            error.value = e.message ?: context.getString(R.string.loc_discovery_scanfailed)
        }
        // Sits after the try/catch, so the flag resets after both a successful scan and a caught
        // failure.
        scanning.value = false
    }
}

/**
 * Shows the device name, its IP when present and its first xaddr truncated to one line. The
 * trailing slot holds a check icon when isAdded and an Add button otherwise.
 */
@Composable
internal fun DeviceRow(
    device: DiscoveredDevice,
    isAdded: Boolean,
    onAdd: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.CameraAlt,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        // weight(1f) gives the text column the leftover width, so long addresses are cut off
        // rather than pushing the trailing icon or button off the row.
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(
                text = device.name,
                style = MaterialTheme.typography.titleMedium,
            )
            device.ipAddress?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            device.xaddrs.firstOrNull()?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        if (isAdded) {
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = stringResource(R.string.loc_common_added),
                tint = Color(0xFF4CAF50),
            )
        } else {
            TextButton(onClick = onAdd) { Text(stringResource(R.string.loc_common_add)) }
        }
    }
}

/**
 * Fills the available space and centres its children both ways; used by the progress, error and
 * not-found views.
 */
@Composable
internal fun Centered(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) { content() }
}

/**
 * Uses a square size, so the same 12 dp gap works in both columns and rows.
 */
@Composable
private fun Spacer12() {
    Spacer(Modifier.size(12.dp))
}
