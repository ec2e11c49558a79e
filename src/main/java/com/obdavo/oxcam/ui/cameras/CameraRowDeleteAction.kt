/*
 * Click handler for a camera row's delete item: it hides the row menu, then calls the delete
 * callback.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

internal class CameraRowDeleteAction(
    private val onDelete: () -> Unit,
    private val menuState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        this.menuState.value = false
        this.onDelete()
    }
}
