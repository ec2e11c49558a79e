/*
 * Provides a refresh icon button, placed in a row, that increments a shared reload counter when
 * tapped.
 */
package com.obdavo.oxcam.ui.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ReloadAction(private val reloadKey: MutableState<Int>) {
    @Composable
    operator fun RowScope.invoke() {
        // Incrementing gives every tap a new value, so anything keyed on the counter sees each tap
        // as a change.
        IconButton(onClick = { reloadKey.value++ }) {
            Icon(Icons.Rounded.Refresh, contentDescription = "Reload")
        }
    }
}
