/*
 * Dismisses the import message by setting its state to null, so nothing is left to show.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

internal class ClearImportMessageAction(
    private val importMessageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        this.importMessageState.value = null
    }
}
