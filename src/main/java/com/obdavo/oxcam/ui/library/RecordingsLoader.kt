/*
 * Supplies the recordings as a suspending call that delegates to RecordingStore.listRecordings
 * with the context held since construction.
 */
package com.obdavo.oxcam.ui.library

import android.content.Context
import com.obdavo.oxcam.record.RecordingStore
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class RecordingsLoader(private val context: Context) : suspend (CoroutineScope) -> List<File> {
    override suspend operator fun invoke(scope: CoroutineScope): List<File> =
        RecordingStore.listRecordings(context)
}
