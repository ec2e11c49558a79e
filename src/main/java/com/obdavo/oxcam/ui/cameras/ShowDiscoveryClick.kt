/*
 * Click handler that turns the shared discovery flag on through setShowDiscovery.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

internal class ShowDiscoveryClick(private val showDiscoveryState: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        setShowDiscovery(showDiscoveryState, true)
    }
}
