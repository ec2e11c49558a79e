package com.obdavo.oxcam.ui.cameras

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.obdavo.oxcam.R
import com.obdavo.oxcam.data.CameraDao

import kotlinx.coroutines.CoroutineScope

/**
 * Adds the discovery, add-camera and overflow-menu actions to the top bar row.
 */
@Composable
internal fun RowScope.TopBarActions(
    showDiscoveryState: MutableState<Boolean>,
    editorTargetState: MutableState<EditorTarget?>,
    overflowState: MutableState<Boolean>,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    scope: CoroutineScope,
    context: Context,
    dao: CameraDao,
    importMessageState: MutableState<String?>,
) {
    // remember has no keys, so the action keeps the first state object passed, even if a different
    // one arrives later.
    IconButton(onClick = remember { ToggleDiscoveryAction(showDiscoveryState) }, content = { Icon(Icons.Default.Wifi, stringResource(R.string.acc_discover_cameras)) })
    IconButton(onClick = remember { OpenEditorAction(editorTargetState) }, content = { Icon(Icons.Default.Add, stringResource(R.string.acc_add_camera)) })
    // The Box gives the dropdown an anchor, so the menu opens at the overflow button.
    Box {
        IconButton(onClick = remember { ToggleOverflowAction(overflowState) }, content = { Icon(Icons.Default.MoreVert, stringResource(R.string.acc_more_options)) })
        // Dismissing closes the menu through the same overflow state that the button toggles.
        DropdownMenu(expanded = isOverflowOpen(overflowState), onDismissRequest = remember { DismissOverflowAction(overflowState) }) {
            // These actions are not remembered, so each recomposition builds new ones.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.menu_import)) },
                onClick = PickImportFile(importLauncher, overflowState),
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.menu_export)) },
                onClick = ExportCameras(scope, overflowState, context, dao),
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.menu_import_from_cloud)) },
                onClick = ShowImportMessage(context, overflowState, editorTargetState, importMessageState),
            )
        }
    }
}
