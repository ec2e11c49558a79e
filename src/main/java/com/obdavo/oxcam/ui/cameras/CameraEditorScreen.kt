/*
 * Renders the add/edit camera dialog and turns its form into a CameraEntity. Every form field is
 * remembered Compose state, seeded first from the existing camera, then from a parsed prefill URL,
 * then from defaults. The camera can be entered as host, port and path fields or as one full URL.
 * buildURL and parseURL convert between the two, and applyStream and build both reuse parseURL. An
 * optional ONVIF fetch fills capabilities, which drive the device, event and stream sections and
 * are merged into the saved entity when Save calls build.
 */
package com.obdavo.oxcam.ui.cameras

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CompareArrows
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Factory
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Memory
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.obdavo.oxcam.R
import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.data.ProtocolType
import com.obdavo.oxcam.data.StreamUrl
import com.obdavo.oxcam.onvif.DeviceInfo
import com.obdavo.oxcam.onvif.OnvifCapabilities
import com.obdavo.oxcam.onvif.OnvifEventType
import com.obdavo.oxcam.onvif.OnvifMediaFetcher
import com.obdavo.oxcam.onvif.OnvifService
import com.obdavo.oxcam.onvif.OnvifStreamInfo
import kotlinx.coroutines.launch

/**
 * Camera add/edit as a full-screen dialog: Add-from-URL prefill, protocol +
 * full-URL quick entry, ONVIF auto-fetch (manufacturer/model/firmware, events
 * and streams that can be applied to the RTSP/snapshot fields), record-events
 * toggles.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CameraEditorScreen(
    existing: CameraEntity?,
    onDismiss: () -> Unit,
    onSave: (CameraEntity) -> Unit,
    prefillUrl: String? = null,
    prefillName: String? = null,
) {
    // Radio titles, shown in list order; the position of each title is the protocolType value it
    // selects.
    val protocols = listOf("RTSP", "RTMP", "HTTP")
    val defaultPorts = ProtocolType.entries.map { it.defaultPort }
    // Remembered without keys, so it is parsed once while the dialog is shown. It is parsed only
    // for a new camera that has a prefill URL, and it stays null when parsing fails.
    val parsed = remember { if (existing == null && prefillUrl != null) StreamUrl.parse(prefillUrl) else null }

    // Name comes from the existing camera, else the prefill name, else the parsed host, else stays
    // empty.
    var name by remember { mutableStateOf(existing?.name ?: prefillName ?: parsed?.ipAddress ?: "") }
    // Full-URL mode starts on only for a new camera opened with a prefill URL.
    var useFullURL by remember { mutableStateOf(existing == null && prefillUrl != null) }
    // Seeded from the prefill even when an existing camera is edited; the field is only shown once
    // the toggle is on.
    var fullURL by remember { mutableStateOf(prefillUrl ?: "") }
    var protocolType by remember { mutableStateOf(existing?.protocolType ?: parsed?.protocolType ?: ProtocolType.RTSP.raw) }
    var ip by remember { mutableStateOf(existing?.ipAddress ?: parsed?.ipAddress ?: "") }
    // A stored port of 0 or below is ignored. For example, an existing camera with port 0 and no
    // prefill shows the RTSP default port.
    var portStr by remember { mutableStateOf("${existing?.port?.takeIf { it > 0 } ?: parsed?.port ?: ProtocolType.RTSP.defaultPort}") }
    var streamPath by remember { mutableStateOf(existing?.streamName ?: parsed?.streamName ?: "") }
    var username by remember { mutableStateOf(existing?.username ?: parsed?.username ?: "") }
    var password by remember { mutableStateOf(existing?.password ?: parsed?.password ?: "") }
    // New cameras start with audio off and shown in live view.
    var audioEnabled by remember { mutableStateOf(existing?.audio ?: false) }
    var enabled by remember { mutableStateOf(existing?.enabled ?: true) }
    // Set from the existing camera or by applyStream. When non-null, build gives it priority over
    // any fetched snapshot URL.
    var snapshotURL by remember { mutableStateOf<String?>(existing?.snapshotURL) }
    // Snapshot list state, so EventRow switches that add or remove entries recompose the list.
    // Seeded from the stored CSV.
    val recordEvents = remember { mutableStateListOf<OnvifEventType>().apply {
        addAll(OnvifEventType.fromCsv(existing?.recordEvents)) } }

    // Stays null until a fetch returns and is lost when the dialog closes, so build merges ONVIF
    // data only after a fetch in this session.
    var capabilities by remember { mutableStateOf<OnvifCapabilities?>(null) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    var fetching by remember { mutableStateOf(false) }
    var fetchError by remember { mutableStateOf<String?>(null) }

    // A fetched device wins. Otherwise stored manufacturer, model and firmware are wrapped in a
    // DeviceInfo, which is dropped when empty so no bare section header appears.
    val displayDevice = capabilities?.device ?: existing?.let {
        DeviceInfo(it.manufacturer, it.model, it.firmware, null).takeIf { d -> !d.isEmpty } }
    // Fetched events are used only when there are some; otherwise the previously stored
    // detectedEvents are shown.
    val displayEvents = capabilities?.events?.takeIf { it.isNotEmpty() }
        ?: OnvifEventType.fromCsv(existing?.detectedEvents)
    // Services and streams have no stored fallback, so their sections appear only after a fetch.
    val displayServices = capabilities?.services ?: emptyList()
    val displayStreams = capabilities?.streams ?: emptyList()

    // Only checks that a name and a host (or a full URL in full-URL mode) are present; port and
    // URL syntax are not validated here.
    val canSave = name.isNotBlank() && (if (useFullURL) fullURL else ip).isNotBlank()

    // Default ports are left out of the URL; credentials go before the host.
    fun buildURL(): String {
        // Indexes here, in protocols and in defaultPorts must stay in the same order. A
        // protocolType outside 0..2 throws. A plain row keeps its stored URL's scheme, so an
        // "https" or "rtsps" URL is not rebuilt as "http".
        val scheme = listOf("rtsp", "rtmp", existing?.url?.substringBefore("://", "http") ?: "http")[protocolType]
        // A password without a username is dropped, because userinfo cannot start with a colon
        // here. Both are percent-encoded so reserved characters cannot change the host.
        val auth = if (username.isNotEmpty() && password.isNotEmpty()) "${Uri.encode(username)}:${Uri.encode(password)}@"
        else if (username.isNotEmpty()) "${Uri.encode(username)}@" else ""
        val defaultPort = defaultPorts[protocolType]
        // A blank or non-numeric port, or one that overflows Int, falls back to the default and is
        // therefore omitted too.
        val portPart = if ((portStr.toIntOrNull() ?: defaultPort) != defaultPort) ":$portStr" else ""
        val path = if (streamPath.isNotEmpty()) "/$streamPath" else ""
        // The host is inserted as typed, without trimming or encoding.
        return "$scheme://$auth$ip$portPart$path"
    }

    // Overwrites protocol, port, host and path from a URL, and returns silently, changing nothing,
    // when the URL cannot be parsed.
    fun parseURL(url: String) {
        val parts = StreamUrl.parse(url) ?: return
        protocolType = parts.protocolType
        portStr = parts.port.toString()
        ip = parts.ipAddress
        // A URL without a stream name clears any path typed before.
        streamPath = parts.streamName ?: ""
        // Credentials are replaced only when the URL carries them, so typed ones survive a URL
        // without userinfo.
        parts.username?.let { username = it }
        parts.password?.let { password = it }
    }

    fun fetchOnvif() {
        // Runs in the dialog's composition scope, so leaving the dialog cancels the fetch. The
        // button is disabled while fetching, so fetches started from the button cannot overlap.
        scope.launch {
            fetching = true
            fetchError = null
            try {
                // The host is trimmed, and blank credentials are passed as null.
                val caps = OnvifMediaFetcher.discover(
                    ip.trim(),
                    username.takeIf { it.isNotBlank() },
                    password.takeIf { it.isNotBlank() },
                )
                // Stored before the checks below, so partial results still show while an error
                // message is also set.
                capabilities = caps
                if (caps.streams.isEmpty()) {
                    val device = caps.device
                    // "No data" is reported only when there are no streams, no non-empty device
                    // info and no events.
                    if ((device == null || device.isEmpty) && caps.events.isEmpty()) {
                        fetchError = ctx.getString(R.string.loc_onvif_nodata)
                    }
                }
            } catch (e: Exception) {
                // The exception's own message is shown when it has one; the localized fallback is
                // used only for message-less exceptions.
                fetchError = e.message ?: ctx.getString(R.string.loc_onvif_fetchfailed)
            } finally {
                // Runs on success and on failure, so the button always comes back.
                fetching = false
            }
        }
    }

    // Credentials already typed in are kept when the stream URL carries none.
    fun applyStream(stream: OnvifStreamInfo) {
        val prevUser = username
        val prevPass = password
        // Overwrites protocol, port, host and path. If the URL cannot be parsed these keep their
        // values, but the audio, snapshot and mode changes below still apply.
        parseURL(stream.rtspURL)
        if (username.isEmpty()) username = prevUser
        if (password.isEmpty()) password = prevPass
        audioEnabled = stream.hasAudio
        // A stream without a snapshot sets this to null, so build then falls back to the fetched
        // or stored snapshot URL.
        snapshotURL = stream.snapshotURL
        // Switches to field mode so the applied values are visible and build does not re-parse
        // fullURL over them.
        useFullURL = false
    }

    // Called from the Save click. In full-URL mode it also rewrites the field state through
    // parseURL. Fields not set here keep the existing camera's values, or the CameraEntity
    // defaults for a new camera.
    fun build(): CameraEntity {
        // A URL typed in full-URL mode fills the fields the camera is stored from.
        if (useFullURL) parseURL(fullURL)
        // Blank strings are stored as null; only the name is trimmed.
        var camera = (existing ?: CameraEntity()).copy(
            audio = audioEnabled,
            enabled = enabled,
            ipAddress = ip.takeIf { it.isNotBlank() },
            name = name.trim(),
            password = password.takeIf { it.isNotBlank() },
            port = portStr.toIntOrNull() ?: defaultPorts[protocolType],
            protocolType = protocolType,
            streamName = streamPath.takeIf { it.isNotBlank() },
            username = username.takeIf { it.isNotBlank() },
        )
        // A URL is written for HTTP (index 2), and for RTMP (index 1) without the scheme, which
        // StreamUrl prepends to RTMP rows. For RTSP the url field keeps whatever the existing camera
        // already held.
        if (protocolType == ProtocolType.PLAIN.raw) {
            // In full-URL mode the typed URL is stored as typed (trimmed), not rebuilt; a blank
            // result becomes null.
            camera = camera.copy(url = (if (useFullURL) fullURL else buildURL()).trim().takeIf { it.isNotBlank() })
        } else if (protocolType == ProtocolType.RTMP.raw) {
            camera = camera.copy(url = buildURL().removePrefix("rtmp://"))
        }
        // Each device field is copied only when non-null, so a fetch missing a value keeps the
        // stored one.
        capabilities?.let { caps ->
            caps.device?.let { device ->
                if (device.manufacturer != null) camera = camera.copy(manufacturer = device.manufacturer)
                if (device.model != null) camera = camera.copy(model = device.model)
                if (device.firmware != null) camera = camera.copy(firmware = device.firmware)
            }
            caps.streams.firstNotNullOfOrNull { it.snapshotURL }?.let { camera = camera.copy(snapshotURL = it) }
            // Stored in enum declaration order, not fetch order, and only when events were found;
            // otherwise the stored detectedEvents stay.
            if (caps.events.isNotEmpty()) {
                camera = camera.copy(
                    detectedEvents = OnvifEventType.toCsv(OnvifEventType.entries.filter { it in caps.events }))
            }
        }
        snapshotURL?.let { camera = camera.copy(snapshotURL = it) }
        // Events that are toggled on but no longer shown are dropped. For example, recordEvents
        // [MOTION, TAMPERING] with only MOTION displayed saves just MOTION.
        return camera.copy(recordEvents = OnvifEventType.toCsv(recordEvents.filter { it in displayEvents }))
    }

    // Turning off the platform default width lets the dialog span the screen. Dismissing discards
    // all edits.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(if (existing != null) R.string.loc_editor_editcamera else R.string.loc_editor_addcamera)) },
                    navigationIcon = { IconButton(onDismiss) { Icon(Icons.Filled.Close, stringResource(R.string.loc_common_done)) } },
                    actions = {
                        TextButton(
                            enabled = canSave,
                            onClick = { onSave(build()) },
                        ) { Text(stringResource(R.string.loc_common_save)) }
                    },
                )
            },
        ) { padding ->
            LazyColumn(modifier = Modifier.padding(padding).fillMaxSize(),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {

                item { SectionHeader(stringResource(R.string.loc_cameras_openipc_title)) }
                item { Text(stringResource(R.string.loc_cameras_openipc_body),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall) }

                item { SectionHeader(stringResource(R.string.loc_editor_camerasection)) }
                item {
                    OutlinedTextField(name, { name = it }, label = { Text(stringResource(R.string.loc_editor_name)) },
                        singleLine = true, modifier = Modifier.fillMaxWidth())
                }
                item { Gap() }
                item {
                    // Only flips the mode; the field values and the full URL are kept apart and
                    // not converted into each other.
                    ToggleRow(stringResource(R.string.loc_editor_fullurl), useFullURL) { useFullURL = it }
                }
                // Only one of the two entry forms is added to the list at a time.
                if (useFullURL) {
                    item {
                        OutlinedTextField(fullURL, { fullURL = it },
                            label = { Text(stringResource(R.string.loc_editor_urlplaceholder)) },
                            leadingIcon = { Icon(Icons.Outlined.Link, null) },
                            singleLine = true, modifier = Modifier.fillMaxWidth())
                    }
                } else {
                    item {
                        SectionHeader(stringResource(R.string.loc_editor_protocol))
                        Row(Modifier.selectableGroup()) {
                            protocols.forEachIndexed { i, title ->
                                Row(verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier
                                        .selectable(selected = protocolType == i) {
                                            // Read before protocolType changes, so the comparison
                                            // uses the old protocol's default. A custom port is
                                            // kept, and an empty port field reads as 0 here.
                                            val prevDefaultPort = defaultPorts[protocolType]
                                            protocolType = i
                                            // Follow the protocol's default port when the
                                            // user hasn't customised it.
                                            if ((portStr.toIntOrNull() ?: 0) == prevDefaultPort) {
                                                portStr = defaultPorts[i].toString()
                                            }
                                        }.padding(horizontal = 8.dp, vertical = 6.dp)) {
                                    // The RadioButton has no click handler of its own; clicks go
                                    // to the row's selectable modifier.
                                    RadioButton(selected = protocolType == i, onClick = null)
                                    Text(title, Modifier.padding(start = 4.dp).weight(1f, false))
                                }
                            }
                        }
                        OutlinedTextField(ip, { ip = it }, label = { Text(stringResource(R.string.loc_editor_hostip)) },
                            leadingIcon = { Icon(Icons.Outlined.Public, null) },
                            singleLine = true, modifier = Modifier.fillMaxWidth())
                        Gap()
                        // Non-digits are stripped as typed, but the field can still be empty or
                        // too long for Int, and both fall back to the default port.
                        OutlinedTextField(portStr, { portStr = it.filter { c -> c.isDigit() } },
                            label = { Text(stringResource(R.string.loc_editor_port)) },
                            singleLine = true, modifier = Modifier.fillMaxWidth())
                        Gap()
                        OutlinedTextField(streamPath, { streamPath = it },
                            label = { Text(stringResource(R.string.loc_editor_streampath)) },
                            leadingIcon = { Icon(Icons.Outlined.Videocam, null) },
                            singleLine = true, modifier = Modifier.fillMaxWidth())
                    }
                }
                // Shown in both modes. The ONVIF fetch and buildURL read these fields, and in
                // full-URL mode build replaces them only when the URL has credentials.
                item {
                    SectionHeader(stringResource(R.string.loc_editor_authentication))
                    OutlinedTextField(username, { username = it }, label = { Text(stringResource(R.string.loc_editor_username)) },
                        leadingIcon = { Icon(Icons.Outlined.Person, null) },
                        singleLine = true, modifier = Modifier.fillMaxWidth())
                    Gap()
                    OutlinedTextField(password, { password = it }, label = { Text(stringResource(R.string.loc_editor_password)) },
                        leadingIcon = { Icon(Icons.Outlined.Lock, null) },
                        singleLine = true, modifier = Modifier.fillMaxWidth())
                }
                item {
                    SectionHeader(stringResource(R.string.loc_editor_options))
                    ToggleRow(stringResource(R.string.loc_editor_enableaudio), audioEnabled) { audioEnabled = it }
                    ToggleRow(stringResource(R.string.loc_editor_showinlive), enabled) { enabled = it }
                }

                // ONVIF auto-fetch
                item {
                    SectionHeader(stringResource(R.string.loc_editor_onvifsection))
                    // In full-URL mode the host field is hidden, but it may still hold the host
                    // parsed from a prefill, which enables this button.
                    Button(
                        enabled = !fetching && ip.isNotBlank(),
                        onClick = { fetchOnvif() }, modifier = Modifier.fillMaxWidth()) {
                        if (fetching) CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
                        else Text(stringResource(R.string.loc_onvif_discoverbutton))
                    }
                    Text(stringResource(R.string.loc_onvif_discover),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall)
                    fetchError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }

                displayDevice?.let { dev ->
                    item {
                        SectionHeader(stringResource(R.string.loc_onvif_device))
                        // Each device field gets a row only when it is non-null and non-empty.
                        dev.manufacturer?.takeIf { it.isNotEmpty() }?.let {
                            InfoRow(Icons.Outlined.Factory, stringResource(R.string.loc_onvif_manufacturer), it) }
                        dev.model?.takeIf { it.isNotEmpty() }?.let {
                            InfoRow(Icons.Outlined.Memory, stringResource(R.string.loc_onvif_model), it) }
                        dev.firmware?.takeIf { it.isNotEmpty() }?.let {
                            InfoRow(Icons.Outlined.SystemUpdate, stringResource(R.string.loc_onvif_firmware), it) }
                    }
                }

                if (displayServices.isNotEmpty()) {
                    item {
                        SectionHeader(stringResource(R.string.loc_onvif_capabilities))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            displayServices.forEach { svc ->
                                AssistChip(onClick = {},
                                    leadingIcon = { Icon(serviceIcon(svc), null, Modifier.size(14.dp)) },
                                    label = { Text(stringResource(svc.titleRes)) })
                            }
                        }
                    }
                }

                if (displayEvents.isNotEmpty()) {
                    item { SectionHeader(stringResource(R.string.loc_onvif_events)) }
                    // Each switch adds or removes its event in recordEvents; build keeps only
                    // events still listed here.
                    items(displayEvents) { event ->
                        EventRow(event, recordEvents.contains(event)) { on ->
                            if (on) recordEvents.add(event) else recordEvents.remove(event)
                        }
                    }
                    item {
                        Text(stringResource(R.string.loc_onvif_recordonevent_footer),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                    }
                }

                if (displayStreams.isNotEmpty()) {
                    item { SectionHeader(stringResource(R.string.loc_onvif_streams)) }
                    // Tapping a card applies that stream through applyStream.
                    items(displayStreams) { stream ->
                        StreamCard(stream) { applyStream(stream) }
                    }
                }
            }
        }
    }
}

/** Small uppercase section label. */
@Composable
internal fun SectionHeader(text: String) {
    // String.uppercase is locale-invariant, so headers are uppercased the same way in every
    // locale.
    Text(
        text.uppercase(),
        modifier = Modifier.padding(vertical = 6.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
internal fun InfoRow(icon: ImageVector, label: String, value: String) {
    // The label keeps its natural width, and the value fills the rest, aligned to the end.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
        Text(label, Modifier.padding(start = 10.dp))
        Text(value, Modifier.weight(1f).padding(start = 10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.End)
    }
}

@Composable
internal fun StreamCard(stream: OnvifStreamInfo, onApply: () -> Unit) {
    // The whole card is the click target for applying the stream.
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), onClick = onApply) {
        Column(Modifier.padding(12.dp)) {
            Text(stream.displayLabel, fontWeight = FontWeight.Medium)
            Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A badge appears only for a value the stream reports.
                stream.fps?.let { Badge("$it fps") }
                stream.bitrate?.let { Badge("$it kbps") }
                if (stream.hasAudio) Badge(stringResource(R.string.loc_onvif_audio))
                if (stream.hasPTZ) Badge(stringResource(R.string.loc_onvif_service_ptz))
                if (stream.snapshotURL != null) Badge(stringResource(R.string.loc_onvif_snapshot))
            }
            // The RTSP URL is cut to one line.
            Text(stream.rtspURL, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall, maxLines = 1,
                modifier = Modifier.padding(top = 4.dp))
        }
    }
}

@Composable
private fun Badge(text: String) {
    // The background is the primary color at 12% alpha behind primary-colored text.
    Text(text, modifier = Modifier
        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f), RoundedCornerShape(4.dp))
        .padding(horizontal = 5.dp, vertical = 2.dp),
        color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
}

@Composable
internal fun EventRow(type: OnvifEventType, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The label takes the remaining width, so the switch stays at the end.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(eventIcon(type), null, Modifier.size(24.dp), tint = MaterialTheme.colorScheme.primary)
        Text(type.displayName, Modifier.weight(1f).padding(start = 10.dp))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

@Composable
internal fun ToggleRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Same layout as EventRow without the icon.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * Fixed 8dp spacer between stacked fields.
 */
@Composable
internal fun Gap() = Spacer(Modifier.size(8.dp))

/**
 * Exhaustive when over the enum, so a new OnvifEventType does not compile until it is given an
 * icon here.
 */
private fun eventIcon(e: OnvifEventType): ImageVector = when (e) {
    OnvifEventType.MOTION -> Icons.Filled.DirectionsWalk
    OnvifEventType.TAMPERING -> Icons.Filled.Warning
    OnvifEventType.LINE_CROSSING -> Icons.Filled.CompareArrows
    OnvifEventType.INTRUSION -> Icons.Filled.Security
    OnvifEventType.OBJECT_DETECTION -> Icons.Filled.Person
    OnvifEventType.AUDIO_DETECTION -> Icons.Filled.GraphicEq
    OnvifEventType.DIGITAL_INPUT -> Icons.Filled.Bolt
    OnvifEventType.VIDEO_LOSS -> Icons.Filled.VideocamOff
    OnvifEventType.SCENE_CHANGE -> Icons.Filled.Image
}

/**
 * Exhaustive in the same way; PTZ shares its icon with LINE_CROSSING.
 */
internal fun serviceIcon(s: OnvifService): ImageVector = when (s) {
    OnvifService.PTZ -> Icons.Filled.CompareArrows
    OnvifService.IMAGING -> Icons.Filled.CameraAlt
    OnvifService.ANALYTICS -> Icons.Filled.Analytics
    OnvifService.RECORDING -> Icons.Filled.Videocam
}
