/*
 * Closes the overflow menu, then starts the import through the given launcher.
 */
package com.obdavo.oxcam.ui.cameras

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class ImportAction(
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val overflowState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        this.overflowState.value = false
        this.importLauncher.launch(arrayOf("*/*"))
    }
}
