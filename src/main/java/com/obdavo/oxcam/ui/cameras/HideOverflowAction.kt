/*
 * Closes the overflow menu by setting its state to false, for use as a dismiss callback.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

internal class HideOverflowAction(
    private val overflowState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        this.overflowState.value = false
    }
}
