/*
 * Renders the whole camera editor form from caller-held state: every field value arrives as a
 * parameter and every edit leaves through a callback, so the caller must recompose with new values
 * for any change to show. The one exception is selectedEvents, a snapshot list that the event
 * checkboxes change in place. The caller-supplied mode buttons switch useFullUrl, and that flag
 * chooses between the split address fields and a single URL field. Fetch Info only calls onFetch.
 * The caller then fills fetching, fetchError, deviceInfo, streams, detectedEvents and services,
 * and each ONVIF section appears only when its value is non-null or non-empty.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.obdavo.oxcam.R
import com.obdavo.oxcam.onvif.DeviceInfo
import com.obdavo.oxcam.onvif.OnvifEventType
import com.obdavo.oxcam.onvif.OnvifService
import com.obdavo.oxcam.onvif.OnvifStreamInfo

/**
 * Scrollable body of the camera editor: Kamerabereich (URL/IP-Port-Modus oder
 * Vollständige URL), die ONVIF-Geräteerkennung samt Geräte-Block, Streams, Ereignisse,
 * Fähigkeiten und Optionen.
 */
@Composable
internal fun CameraEditorContent(
    padding: PaddingValues,
    deviceInfo: DeviceInfo?,
    streams: List<OnvifStreamInfo>,
    detectedEvents: List<OnvifEventType>,
    selectedEvents: SnapshotStateList<OnvifEventType>,
    services: List<OnvifService>,
    fetching: Boolean,
    fetchError: String?,
    name: String,
    useFullUrl: Boolean,
    protocols: List<String>,
    protocol: Int,
    ip: String,
    port: String,
    username: String,
    password: String,
    streamName: String,
    fullUrl: String,
    audioEnabled: Boolean,
    showInLive: Boolean,
    onSetName: (String) -> Unit,
    modeButtons: @Composable SingleChoiceSegmentedButtonRowScope.() -> Unit,
    onSetProtocol: (Int) -> Unit,
    onSetIp: (String) -> Unit,
    onSetPort: (String) -> Unit,
    onSetUsername: (String) -> Unit,
    onSetPassword: (String) -> Unit,
    onSetStreamName: (String) -> Unit,
    onSetFullUrl: (String) -> Unit,
    onSetAudioEnabled: (Boolean) -> Unit,
    onSetShowInLive: (Boolean) -> Unit,
    onFetch: () -> Unit,
    onUseStream: (OnvifStreamInfo) -> Unit,
) {
    // The outer scaffold padding is applied before the 16 dp inset, and both come before
    // verticalScroll, so the insets stay fixed while the content scrolls inside them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        SectionHeader(stringResource(R.string.loc_editor_camerasection))
        OutlinedTextField(value = name, onValueChange = onSetName, label = { Text("Name") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
        Gap()
        // The buttons come from the caller, so this row only hosts them; the mode itself is read
        // back here solely through useFullUrl.
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth(), content = modeButtons)
        Gap()
        // Fields of the hidden mode are simply not composed, and their values stay with the
        // caller, so switching back shows them unchanged.
        if (!useFullUrl) {
            // One chip per protocol; the selected index is the chosen protocol.
            Row {
                // protocol is an index into protocols. With two labels and protocol = 1, only the
                // second chip is selected; a value outside 0 until protocols.size selects no chip
                // at all.
                protocols.forEachIndexed { index, label ->
                    FilterChip(
                        selected = protocol == index,
                        onClick = { onSetProtocol(index) },
                        label = { Text(label) },
                        modifier = Modifier.padding(end = 8.dp),
                    )
                }
            }
            Gap()
            OutlinedTextField(value = ip, onValueChange = onSetIp, label = { Text("IP Address") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            Gap()
            // The number keyboard is only an input hint: onSetPort receives whatever text is
            // typed, so the caller must handle an empty or non-numeric port.
            OutlinedTextField(
                value = port,
                onValueChange = onSetPort,
                label = { Text("Port") },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            Gap()
            OutlinedTextField(value = streamName, onValueChange = onSetStreamName, label = { Text("Stream Name") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            Gap()
            Divider()
            Gap()
            SectionHeader(stringResource(R.string.loc_editor_authentication))
            OutlinedTextField(value = username, onValueChange = onSetUsername, label = { Text("Username") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            Gap()
            // The transformation masks only what is displayed; onSetPassword still receives the
            // plain text.
            OutlinedTextField(
                value = password,
                onValueChange = onSetPassword,
                label = { Text("Password") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
            )
        } else {
            // In this mode the IP field is hidden, but the Fetch button below still depends on the
            // ip value the caller keeps.
            OutlinedTextField(value = fullUrl, onValueChange = onSetFullUrl, label = { Text("RTSP URL") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
        }

        Gap()
        Divider()
        Gap()
        SectionHeader(stringResource(R.string.loc_editor_onvifsection))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The button needs a non-blank ip and no running fetch, which blocks repeated taps
            // while a fetch is in flight; for example, ip = " " fails isNotBlank and keeps the
            // button disabled.
            Button(
                onClick = onFetch,
                enabled = ip.isNotBlank() && !fetching,
            ) { Text("Fetch Info") }
            // The spinner is composed only while fetching is true, so it disappears as soon as the
            // caller clears the flag.
            if (fetching) {
                Gap()
                CircularProgressIndicator(modifier = Modifier.size(22.dp))
            }
        }

        // The error is shown independently of the result sections, so an error and earlier device
        // data appear together if the caller keeps both.
        if (fetchError != null) {
            Gap()
            Text(fetchError, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }

        // The header appears whenever deviceInfo is non-null, but each of the three rows is
        // skipped when its field is null, so the header can stand with no rows under it.
        deviceInfo?.let { info ->
            Gap()
            SectionHeader(stringResource(R.string.loc_onvif_device))
            info.manufacturer?.let { InfoRow(Icons.Filled.Business, stringResource(R.string.loc_onvif_manufacturer), it) }
            info.model?.let { InfoRow(Icons.Filled.CameraAlt, stringResource(R.string.loc_onvif_model), it) }
            info.firmware?.let { InfoRow(Icons.Filled.Memory, stringResource(R.string.loc_onvif_firmware), it) }
        }

        if (streams.isNotEmpty()) {
            Gap()
            SectionHeader(stringResource(R.string.loc_onvif_streams))
            // Each card's lambda captures its own stream, so a tap hands exactly that stream to
            // onUseStream.
            streams.forEach { stream ->
                StreamCard(stream) { onUseStream(stream) }
            }
        }

        if (detectedEvents.isNotEmpty()) {
            Gap()
            SectionHeader(stringResource(R.string.loc_editor_eventssection))
            // The checked state is recomputed from list membership on every recomposition, and
            // contains compares by equals. Adding or removing changes the snapshot list, which
            // recomposes this row. Selected events that are not in detectedEvents are left
            // untouched.
            detectedEvents.forEach { ev ->
                EventRow(
                    type = ev,
                    checked = selectedEvents.contains(ev),
                    onCheckedChange = { on ->
                        if (on) selectedEvents.add(ev) else selectedEvents.remove(ev)
                    },
                )
            }
        }

        if (services.isNotEmpty()) {
            Gap()
            SectionHeader(stringResource(R.string.loc_onvif_capabilities))
            // All services sit in one row with 20 dp between columns. The icons carry no content
            // description because the display name is written beneath each one.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                services.forEach { svc ->
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(serviceIcon(svc), contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                        Text(svc.displayName, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }

        Gap()
        Divider()
        Gap()
        SectionHeader(stringResource(R.string.loc_editor_options))

        // The option toggles are composed in both address modes and do not depend on any fetch
        // result.
        ToggleRow(
            label = stringResource(R.string.loc_editor_enableaudio),
            checked = audioEnabled,
            onCheckedChange = onSetAudioEnabled,
        )
        ToggleRow(
            label = stringResource(R.string.loc_editor_showinlive),
            checked = showInLive,
            onCheckedChange = onSetShowInLive,
        )

        // The final gap leaves space below the last toggle at the end of the scrolled content.
        Gap()
    }
}
