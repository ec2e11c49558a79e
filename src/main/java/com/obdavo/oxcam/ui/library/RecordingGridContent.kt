/*
 * Fills a lazy grid with one cell per recorded file, keyed by absolute path, and wires each cell's
 * play and delete actions to shared state.
 */
package com.obdavo.oxcam.ui.library

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import java.io.File

internal class RecordingGridContent(
    private val recordings: MutableState<List<File>>,
    private val playing: MutableState<File?>,
    private val reloadKey: MutableState<Int>,
) : (LazyGridScope) -> Unit {
    override operator fun invoke(scope: LazyGridScope) {
        // Reading the list once keeps the count, the keys and the cells built from the same list
        // even if the state changes during the build.
        val snapshot = recordings.value
        scope.items(
            count = snapshot.size,
            key = { snapshot[it].absolutePath },
        ) { i ->
            val file = snapshot[i]
            // Delete removes the file from disk and bumps reloadKey; the recordings list itself is
            // not edited here.
            RecordingCell(
                file = file,
                onPlay = { playing.value = file },
                onDelete = { file.delete(); reloadKey.value++ },
            )
        }
    }
}
