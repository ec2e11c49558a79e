/*
 * Builds the camera list's top-bar actions: a discovery button, an add button, and an overflow
 * menu with import, export and add-from-clipboard entries. Every action works through the
 * MutableState holders passed in, so the caller owns the discovery flag, editor target, overflow
 * flag and import message and sees each change. The file launcher, scope, dao and context are not
 * used here directly; they are only handed on to the menu actions.
 */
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
    // remember has no keys, so the handler built on first composition, holding that first state
    // object, is kept across recompositions.
    IconButton(onClick = remember { ShowDiscoveryAction(showDiscoveryState) }, content = { Icon(Icons.Default.Wifi, stringResource(R.string.loc_list_discover)) })
    // With a stream URL on the clipboard the editor opens filled from it, else blank.
    IconButton(onClick = {
        editorTargetState.value = clipboardPrefill(context)?.let { EditorTarget.Prefill(url = it, name = null) }
            ?: EditorTarget.New
    }, content = { Icon(Icons.Default.Add, stringResource(R.string.loc_editor_addcamera)) })
    // The Box anchors the dropdown to the overflow button so the menu opens beside it.
    Box {
        IconButton(onClick = remember { ShowOverflowAction(overflowState) }, content = { Icon(Icons.Default.MoreVert, stringResource(R.string.loc_common_more)) })
        // Open state is read from overflowState; a dismiss request, such as a tap outside, goes
        // through the remembered HideOverflowAction.
        DropdownMenu(expanded = isOverflowOpen(overflowState), onDismissRequest = remember { HideOverflowAction(overflowState) }) {
            // Unlike the buttons above, menu item handlers are not remembered, so a new one is
            // built on every recomposition; each also receives overflowState.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.loc_io_importfromfiles)) },
                onClick = ImportAction(importLauncher, overflowState),
            )
            // Export gets the coroutine scope, context and dao, plus importMessageState.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.loc_io_exportcameras)) },
                onClick = ExportAction(scope, overflowState, context, dao, importMessageState),
            )
            // Clipboard add gets the same editor target state as the add button, along with
            // importMessageState.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.loc_io_addfromclipboard)) },
                onClick = ClipboardImportAction(context, overflowState, editorTargetState, importMessageState),
            )
        }
    }
}
