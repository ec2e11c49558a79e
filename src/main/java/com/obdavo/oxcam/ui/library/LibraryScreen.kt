package com.obdavo.oxcam.ui.library

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.obdavo.oxcam.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The recordings library: a grid of finished recordings, newest first; a tap plays one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen() {
    val context = LocalContext.current
    val recordings = remember { mutableStateOf<List<File>>(emptyList()) }
    val playing = remember { mutableStateOf<File?>(null) }
    val reloadKey = remember { mutableIntStateOf(0) }
    val loader = remember { RecordingsLoader(context) }
    val reload = remember { ReloadAction(reloadKey) }

    LaunchedEffect(reloadKey.intValue) {
        recordings.value = withContext(Dispatchers.IO) { loader(this) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.loc_library_title)) },
                actions = { with(reload) { invoke() } },
            )
        },
    ) { pad ->
        if (recordings.value.isEmpty()) {
            Column(Modifier.fillMaxSize().padding(pad).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                Icon(Icons.Filled.Movie, null, Modifier.size(60.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.size(16.dp))
                Text(stringResource(R.string.loc_library_empty), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.loc_library_emptydetail), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            LazyVerticalGrid(
                columns = GridCells.Adaptive(160.dp),
                modifier = Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(8.dp),
                content = RecordingGridContent(recordings, playing, reloadKey),
            )
        }
    }

    playing.value?.let { file -> RecordingPlayer(file, onClose = { playing.value = null }) }
}

/** One recording: its thumbnail (a placeholder until one is read), its name and a delete menu. */
@Composable
internal fun RecordingCell(file: File, onPlay: () -> Unit, onDelete: () -> Unit) {
    val thumbnail by produceState<Bitmap?>(null, file) {
        value = withContext(Dispatchers.IO) { ThumbnailLoader(file)(this) }
    }
    val menu = remember { mutableStateOf(false) }
    Card(Modifier.padding(4.dp).fillMaxWidth().clickable(onClick = onPlay)) {
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color(0xFF202020)), contentAlignment = Alignment.Center) {
            thumbnail?.let {
                Image(it.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } ?: Icon(Icons.Filled.Movie, null, tint = Color.White)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(file.name, Modifier.weight(1f).padding(start = 8.dp), maxLines = 1,
                overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
            Box {
                IconButton(onClick = { menu.value = true }) { Icon(Icons.Filled.MoreVert, stringResource(R.string.loc_common_more)) }
                DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                    DropdownMenuItem(text = { Text(stringResource(R.string.loc_common_delete)) },
                        onClick = DeleteMenuAction(onDelete, menu))
                }
            }
        }
    }
}

/** Plays [file] once, full screen; a file that cannot be played says so. */
@Composable
private fun RecordingPlayer(file: File, onClose: () -> Unit) {
    var failed by remember(file) { mutableStateOf(false) }
    if (failed) {
        AlertDialog(onDismissRequest = onClose,
            confirmButton = { TextButton(onClick = onClose) { Text(stringResource(R.string.loc_common_ok)) } },
            title = { Text(stringResource(R.string.loc_library_cannotplaytitle)) },
            text = { Text(stringResource(R.string.loc_library_cannotplaymessage)) })
        return
    }
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            AndroidView(
                factory = { ctx ->
                    VideoViewFactory(file)(ctx).apply { setOnErrorListener { _, _, _ -> failed = true; true } }
                },
                modifier = Modifier.fillMaxSize(),
            )
            IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd)) {
                Icon(Icons.Filled.Close, stringResource(R.string.loc_common_close), tint = Color.White)
            }
        }
    }
}
