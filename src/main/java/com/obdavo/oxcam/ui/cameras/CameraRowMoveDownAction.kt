/*
 * Click handler for a camera row's move-down item: it hides the row menu, then calls onMoveDown.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

internal class CameraRowMoveDownAction(
    private val onMoveDown: () -> Unit,
    private val menuState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        this.menuState.value = false
        this.onMoveDown()
    }
}
