/*
 * Hides the menu by clearing its shared visibility flag, then runs the delete callback.
 */
package com.obdavo.oxcam.ui.library

import androidx.compose.runtime.MutableState

internal class DeleteMenuAction(
    private val onDelete: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        menu.value = false
        onDelete()
    }
}
