/*
 * Shows the saved cameras from the view model's cameras flow, or an empty state with add and
 * discover buttons when there are none, and opens the editor, detail and discovery overlays over
 * it. Which overlay is open is decided by remembered MutableState holders. Small click and action
 * objects receive those holders and write to them, and this composable recomposes to show or hide
 * each overlay. Import hands the picked document to importCameraUri, which can set the editor
 * target or the import message. Export writes a JSON file and shares it through a FileProvider
 * chooser. moveCamera builds a reordered list and passes it to vm.reorder.
 */
package com.obdavo.oxcam.ui.cameras

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.obdavo.oxcam.MainActivity
import com.obdavo.oxcam.R
import com.obdavo.oxcam.ads.PurchaseManager
import com.obdavo.oxcam.data.AppDatabase
import com.obdavo.oxcam.data.CameraDao
import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.data.ProtocolType
import com.obdavo.oxcam.data.Settings
import com.obdavo.oxcam.data.StreamUrl
import com.obdavo.oxcam.io.CameraImportExport
import com.obdavo.oxcam.ui.CameraViewModel
import com.obdavo.oxcam.ui.detail.CameraDetailScreen
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CamerasScreen(vm: CameraViewModel = viewModel()) {
    // The State object is kept, not only its delegated value, so camerasListContent receives the
    // holder itself and reads the current list when it needs it.
    val camerasState = vm.cameras.collectAsState()
    val cameras by camerasState
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one DAO reference for as long as the screen stays in composition, so
    // recomposition does not look it up again.
    val dao = remember { AppDatabase.get(context).cameraDao() }

    // Each overlay flag is held twice: as a MutableState object, handed to helpers that write it,
    // and as a delegated var read here. Both point to the same holder, so a write from either side
    // triggers recomposition.
    val editorTarget = remember { mutableStateOf<EditorTarget?>(null) }
    var editorOpen by editorTarget
    val detailCamera = remember { mutableStateOf<CameraEntity?>(null) }
    var detailCam by detailCamera
    val showDiscovery = remember { mutableStateOf(false) }
    var discoveryOpen by showDiscovery
    val overflow = remember { mutableStateOf(false) }
    val importMessage = remember { mutableStateOf<String?>(null) }
    var importMsg by importMessage

    // Import via SAF picker.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { importCameraUri(context, dao, uri, editorTarget, importMessage) }
    }

    // Prefill requests and import results handed over from outside this screen
    LaunchedEffect(Unit) {
        // Each collector runs in its own child coroutine, so a collect that never completes does
        // not block the other. LaunchedEffect(Unit) starts both once and cancels them when the
        // screen leaves composition.
        launch { PrefillCollection(editorTarget).collect() }
        launch { MessageCollection(importMessage).collect() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                actions = {
                    TopBarActions(showDiscovery, editorTarget, overflow, importLauncher, scope, context, dao, importMessage)
                },
            )
        },
        bottomBar = {
            SubscriptionFooter(
                isPro = Settings.isAdFree,
                onUpgrade = remember { PurchaseClick(context) },
            )
        },
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            // The click objects are wrapped in remember, so the same instances survive
            // recomposition and EmptyState gets stable callbacks.
            if (cameras.isEmpty()) {
                EmptyState(
                    onAdd = remember { NewEditorTargetClick(editorTarget) },
                    onDiscover = remember { ShowDiscoveryClick(showDiscovery) },
                )
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    camerasListContent(camerasState, detailCamera, editorTarget, vm)
                }
            }
        }
    }

    // Editor / detail full-screen overlays
    editorOpen?.let { target ->
        val initial = (target as? EditorTarget.Edit)?.camera
        // New means a new camera with no seed. Prefill has no initial camera and seeds only
        // the URL and name.
        val seedUrl = (target as? EditorTarget.Prefill)?.url
        // An Edit target supplies the initial camera and no seeds. A Prefill target supplies only
        // the URL and name seeds. A New target leaves all three null.
        val seedName = (target as? EditorTarget.Prefill)?.name
        // onSave treats id 0 as a camera not yet stored and calls vm.add; any other id calls
        // vm.update. In both cases the editor closes afterwards.
        CameraEditorScreen(
            existing = initial,
            onDismiss = { editorOpen = null },
            onSave = { c ->
                if (c.id == 0L) vm.add(c) else vm.update(c)
                editorOpen = null
            },
            prefillUrl = seedUrl, prefillName = seedName,
        )
    }
    // The detail overlay stays up while detailCam is non-null, and onClose clears it.
    detailCam?.let { c ->
        CameraDetailScreen(camera = c, onClose = { detailCam = null })
    }
    if (discoveryOpen) {
        val knownHosts = cameras.mapNotNull { it.ipAddress }.toSet()
        // Adding a discovered device stores an enabled RTSP camera with that device's IP, name and
        // rtspPort. onAdd does not clear discoveryOpen, so the discovery overlay stays open after
        // each add.
        CameraDiscoveryScreen(
            savedIps = knownHosts,
            onAdd = { d ->
                vm.add(CameraEntity(enabled = true, ipAddress = d.ipAddress, name = d.name,
                    port = d.rtspPort, protocolType = ProtocolType.RTSP.raw))
            },
            onDismiss = { discoveryOpen = false },
        )
    }

    // Import succeeded/failed alert
    importMsg?.let { m ->
        AlertDialog(onDismissRequest = ClearImportMessageAction(importMessage),
            confirmButton = { TextButton(onClick = ClearImportMessageAction(importMessage)) { Text(stringResource(R.string.loc_common_ok)) } },
            title = { Text(stringResource(R.string.loc_io_title)) },
            text = { Text(m) })
    }
    // Purchase success/failure toast
    PurchaseManager.lastMessage?.let { m ->
        LaunchedEffect(m) {
            // The effect is keyed on the message text, so it runs once per message. Clearing
            // lastMessage afterwards removes this block from composition, so setting the same text
            // again later shows a new toast.
            Toast.makeText(context, m, Toast.LENGTH_LONG).show()
            PurchaseManager.lastMessage = null
        }
    }
}

// MARK: - Actions

internal suspend fun exportCameras(context: Context, dao: CameraDao) {
    // CameraImportExport.export returns the file that getUriForFile turns into a content URI. The
    // authority string must match the FileProvider the app declares.
    val export = CameraImportExport.export(context, dao)
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", export)
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "application/json"
        putExtra(Intent.EXTRA_STREAM, uri)
        // The read grant lets the app chosen from the chooser open the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.loc_io_exportcameras)).apply {
        // NEW_TASK lets startActivity work when the context passed in is not an Activity.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    })
}

/** Returns the clipboard text when it looks like a stream URL. */
internal fun clipboardPrefill(context: Context): String? {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
    // Only the first item of the primary clip is read. A missing clip, a missing item or non-text
    // content all become an empty string.
    val text = cm.primaryClip?.getItemAt(0)?.text?.toString()?.trim().orEmpty()
    val lower = text.lowercase()
    val looksLikeUrl = lower.startsWith("rtsp") || lower.startsWith("rtmp") ||
            lower.startsWith("http") || lower.contains(".m3u8")
    return if (text.isNotEmpty() && looksLikeUrl) text else null
}

internal fun moveCamera(vm: CameraViewModel, all: List<CameraEntity>, cam: CameraEntity, delta: Int) {
    // The camera is found by id, not by equality, so a copy with edited fields still finds its
    // position.
    val from = all.indexOfFirst { it.id == cam.id }
    val to = from + delta
    // A camera that is not in the list, or a move past either end, returns without calling
    // reorder.
    if (from < 0 || to < 0 || to >= all.size) return
    val list = all.toMutableList()
    val item = list.removeAt(from)
    // Example: for [A, B, C], moving C with delta -1 gives from 2 and to 1. Removing C leaves [A,
    // B], and inserting at 1 gives [A, C, B].
    list.add(to, item)
    vm.reorder(list)
}

// MARK: - Composables

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun CameraRow(
    entity: CameraEntity, onOpen: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit,
    onMoveUp: () -> Unit, onMoveDown: () -> Unit,
) {
    // The holder is passed to the menu action objects along with each callback; menuOpen reads and
    // writes the same value.
    val menuState = remember { mutableStateOf(false) }
    var menuOpen by menuState
    // A tap opens the camera. A long press and the overflow button both open the same menu.
    Row(Modifier.fillMaxWidth().combinedClickable(onLongClick = { menuOpen = true }, onClick = onOpen).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        val img = entity.image
        // A camera with an image shows it cropped to a 64 by 48 rounded thumbnail; one without an
        // image shows a camera icon in a box of the same size.
        if (img != null) {
            AsyncImage(img, null, modifier = Modifier.size(64.dp, 48.dp).clip(RoundedCornerShape(6.dp)), contentScale = ContentScale.Crop)
        } else {
            Box(Modifier.size(64.dp, 48.dp).clip(RoundedCornerShape(6.dp)), contentAlignment = Alignment.Center) { Icon(Icons.Filled.CameraAlt, null, tint = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        Spacer(Modifier.size(12.dp))
        Column(Modifier.weight(1f)) {
            // A null name falls back to the localized generic camera label.
            Text(entity.name ?: stringResource(R.string.loc_common_camera), style = MaterialTheme.typography.titleMedium)
            // The URL line is drawn only when displayString returns a value, and it is cut to one
            // ellipsized line.
            StreamUrl.displayString(entity)?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
            }
        }
        // Enabled cameras get a green video icon; disabled ones get a crossed-out icon in the
        // muted color.
        Icon(if (entity.enabled) Icons.Filled.Videocam else Icons.Filled.VideocamOff, null, tint = if (entity.enabled) Color(0xFF4CAF50) else MaterialTheme.colorScheme.onSurfaceVariant)
        Box {
            IconButton(onClick = { menuOpen = true }) { Icon(Icons.Filled.MoreVert, null) }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                DropdownMenuItem(text = { Text(stringResource(R.string.loc_detail_edit)) }, onClick = CameraRowEditAction(onEdit, menuState))
                DropdownMenuItem(text = { Text(stringResource(R.string.loc_menu_moveup)) }, onClick = CameraRowMoveUpAction(onMoveUp, menuState))
                DropdownMenuItem(text = { Text(stringResource(R.string.loc_menu_movedown)) }, onClick = CameraRowMoveDownAction(onMoveDown, menuState))
                DropdownMenuItem(text = { Text(stringResource(R.string.loc_common_delete)) }, onClick = CameraRowDeleteAction(onDelete, menuState))
            }
        }
    }
}

@Composable
private fun EmptyState(onAdd: () -> Unit, onDiscover: () -> Unit) {
    // Icon, message and both buttons are stacked and centered in the full available space.
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Icon(Icons.Filled.CameraAlt, null, modifier = Modifier.size(60.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.size(16.dp))
        Text(stringResource(R.string.loc_list_empty), style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.size(8.dp))
        TextButton(onClick = onAdd) { Text(stringResource(R.string.loc_editor_addcamera)) }
        TextButton(onClick = onDiscover) { Text(stringResource(R.string.loc_list_discover)) }
    }
}

@Composable
private fun SubscriptionFooter(isPro: Boolean, onUpgrade: () -> Unit) {
    val pro = Color(0xFFFFB300)
    Surface(Modifier.fillMaxWidth(), tonalElevation = 3.dp) {
        // Only the free tier makes the footer row clickable; for pro users the plain Modifier adds
        // nothing.
        val clickable = Modifier.fillMaxWidth().then(
            if (isPro) Modifier
            else Modifier.clickable(onClick = onUpgrade)
        )
        Row(clickable.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Pro shows an amber premium icon; free shows a small muted dot in the same position.
            if (isPro) Icon(Icons.Filled.WorkspacePremium, null, modifier = Modifier.size(18.dp), tint = pro)
            else Box(Modifier.size(10.dp).clip(CircleShape).background(MaterialTheme.colorScheme.onSurfaceVariant))
            Spacer(Modifier.size(8.dp))
            Text(stringResource(if (isPro) R.string.loc_sub_pro else R.string.loc_sub_free),
                color = if (isPro) pro else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
            // The weighted spacer pushes the remove-ads hint to the far end of the row.
            Spacer(Modifier.weight(1f))
            if (!isPro) Text(stringResource(R.string.loc_settings_removeads),
                color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.labelMedium)
        }
    }
}

/**
 * Walks down the ContextWrapper chain through baseContext until it finds an Activity. It returns
 * null when it reaches a context that is neither an Activity nor a wrapper.
 */
internal fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

// Plain state accessors that the click classes beside this screen go through.
internal fun setEditorTarget(state: MutableState<EditorTarget?>, target: EditorTarget?) { state.value = target }
internal fun setDetailCamera(state: MutableState<CameraEntity?>, camera: CameraEntity?) { state.value = camera }
internal fun setShowDiscovery(state: MutableState<Boolean>, show: Boolean) { state.value = show }
/**
 * Returns the list as it is at the moment of the call. Reading it inside composition subscribes
 * the caller to later changes.
 */
internal fun camerasOf(state: State<List<CameraEntity>>): List<CameraEntity> = state.value
internal fun isOverflowOpen(state: MutableState<Boolean>): Boolean = state.value
