/*
 * Click handler for a camera row's edit item: it hides the row menu, then calls onEdit.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

internal class CameraRowEditAction(
    private val onEdit: () -> Unit,
    private val menuState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        this.menuState.value = false
        this.onEdit()
    }
}
