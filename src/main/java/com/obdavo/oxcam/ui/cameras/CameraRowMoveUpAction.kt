/*
 * Click handler for a camera row's move-up item: it hides the row menu, then calls onMoveUp.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

internal class CameraRowMoveUpAction(
    private val onMoveUp: () -> Unit,
    private val menuState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        this.menuState.value = false
        this.onMoveUp()
    }
}
