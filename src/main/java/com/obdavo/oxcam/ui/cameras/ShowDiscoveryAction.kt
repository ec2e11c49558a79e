/*
 * Click handler that turns the discovery flag on by setting its state to true.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

internal class ShowDiscoveryAction(
    private val showDiscoveryState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        this.showDiscoveryState.value = true
    }
}
