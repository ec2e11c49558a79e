/*
 * Opens the overflow menu. The clipboard-import, import, export and hide actions each set this
 * state back to false.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

internal class ShowOverflowAction(
    private val overflowState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        this.overflowState.value = true
    }
}
